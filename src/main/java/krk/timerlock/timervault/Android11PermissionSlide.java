/*
 * Intro slide that opens the all-files-access settings page for this package and lets the intro
 * continue only once that access is held.
 */
package krk.timerlock.timervault;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

/**
 * Intro page (Android 11 on) that holds the intro until the app may manage all files; its button opens that setting.
 */
public class Android11PermissionSlide extends WelcomeSlide {

    public Android11PermissionSlide() {
        title = R.string.intro_all_files_title;
        text = R.string.intro_all_files_text;
        // The package: URI opens this app's own entry of that setting.
        grant = v -> startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + getActivity().getPackageName())));
    }

    @Override
    public boolean canMoveFurther() {
        // Reads the current grant state, so access granted in settings and then returning is
        // enough.
        return Environment.isExternalStorageManager();
    }
}
