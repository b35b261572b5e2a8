/*
 * Runs after the user confirms a language restart: it dismisses the sheet, copies the pending
 * language from pref_key_app_lang into pref_key_langCode with "en" as fallback, and relaunches
 * SplashScreenActivity in a fresh task, finishing the language screen.
 */
package krk.timerlock.timervault;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

class RestartRunnable implements Runnable {
    final SelectAppLanguageActivity owner;
    final DialogInterface dialog;

    RestartRunnable(SelectAppLanguageActivity owner, DialogInterface dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        SharedPreferences.Editor editor = owner.prefsEditor;
        editor.putString(owner.getResources().getString(R.string.pref_key_langCode), owner.prefs.getString(owner.getResources().getString(R.string.pref_key_app_lang), "en")).apply();
        owner.prefsEditor.commit();

        Intent intent = new Intent(owner, SplashScreenActivity.class);
        // Clearing the task recreates every activity, so each one runs attachBaseContext again.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        owner.startActivity(intent);
        owner.finish();
    }
}
