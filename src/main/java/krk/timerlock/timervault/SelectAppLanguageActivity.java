/*
 * Keeps two preference values in play: pref_key_langCode holds the language in use, and
 * pref_key_app_lang holds the pending choice, seeded from the former when the screen opens. Save
 * either asks for a restart, carried out by RestartRunnable through the package-visible prefs and
 * prefsEditor fields, or commits the pending choice itself. A native ad is loaded into a skeleton
 * container on creation, and refreshAds can load it once more.
 */
package krk.timerlock.timervault;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdCallback;
import ads.AdManager;
import ads.FileHelper;
import ads.LanguageAdapter;
import ads.UiHelper;

import java.util.ArrayList;

import skeleton.AdContainer;
import skeleton.AdContainerFactory;
import dialogs.BottomSheetDialog;

/**
 * Language picker. Save from home opens the restart sheet.
 * Otherwise Save stores the picked code and continues to AppIntroActivity after an interstitial.
 */
public class SelectAppLanguageActivity extends AppCompatActivity {
    RecyclerView languageList;
    AdManager adManager;
    SharedPreferences prefs;
    /**
     * Shared with RestartRunnable, which writes the new language through this editor.
     */
    SharedPreferences.Editor prefsEditor;
    ArrayList languages;
    boolean fromHome = false;
    LanguageAdapter adapter;
    AdContainer adContainerView;
    boolean adsLoaded = false;
    /**
     * Holds the current restart sheet; set back to null if building or showing it throws.
     */
    BottomSheetDialog.BottomSheetBuilder restartDialog = null;

    private void showRestartDialog() {
        try {
            restartDialog = new BottomSheetDialog.BottomSheetBuilder(this);
            restartDialog.setStyle(BottomSheetDialog.DialogStyle.BOTTOM_SHEET);
            restartDialog.setTitle(getResources().getString(R.string.restart_title));
            restartDialog.setMessage(getResources().getString(R.string.restart_msg_al));
            restartDialog.setCancelable(false);
            restartDialog.addButton(getResources().getString(R.string.yes), -1, getResources().getColor(R.color.yellow_clr), BottomSheetDialog.ButtonPosition.POSITIVE, BottomSheetDialog.TextAlignment.JUSTIFIED, (dlg, positionId) -> {
                onRestartConfirmed(dlg, positionId);
            });
            restartDialog.addButton(getResources().getString(R.string.no), -1, getResources().getColor(R.color.green_clr), BottomSheetDialog.ButtonPosition.NEGATIVE, BottomSheetDialog.TextAlignment.JUSTIFIED, (dlg, positionId) -> {
                onRestartCancelled(dlg, positionId);
            });
            restartDialog.show();
        } catch (Exception e) {
            restartDialog = null;
        }
    }

    private void onRestartConfirmed(DialogInterface dlg, int positionId) {
        dlg.dismiss();
        // RestartRunnable runs on this thread's looper 300 ms after the sheet is dismissed and
        // dismisses the same dialog once more before restarting.
        new Handler().postDelayed(new RestartRunnable(this, dlg), 300);
    }

    private void onRestartCancelled(DialogInterface dlg, int positionId) {
        dlg.dismiss();
        // Answering No reopens the sheet, so it can only be left through Yes.
        showRestartDialog();
    }

    private void dismissRestartDialog() {
        try {
            if (restartDialog != null) {
                restartDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        String languageCode = FileHelper.getLanguageCode(newBase);
        super.attachBaseContext(FileHelper.wrapContextWithLocale(newBase, languageCode));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_language);

        UiHelper.applyStatusBarStyle(this,getWindow());

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());

        fromHome = getIntent().getBooleanExtra("isFromHome", false);

        adsLoaded = false;

       //set language by default now.
        prefsEditor.putString(getResources().getString(R.string.pref_key_app_lang),prefs.getString(getResources().getString(R.string.pref_key_langCode),"")).apply();


        languageList = (RecyclerView) findViewById(R.id.rvLanguage);

        languageList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        languages = FileHelper.getLanguages(this);
        Log.d("size..............", String.valueOf(languages.size()));
        adapter = new LanguageAdapter(this, languages);
        languageList.setAdapter(adapter);

        findViewById(R.id.iv_lang_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromHome) {
                    showRestartDialog();

                } else {
                    // Example: on a first run with no stored langCode the seeded value is "", so
                    // Save only shows this toast until the pending value becomes non-empty.
                    if (prefs.getString(getResources().getString(R.string.pref_key_app_lang),"").equals("")) {
                        Toast.makeText(getApplicationContext(), "" + getString(R.string.please_select), Toast.LENGTH_SHORT).show();
                    } else {
                        // Promotes the pending choice to the language in use and marks isLangSet;
                        // the "en" fallback cannot apply here because the value was just checked
                        // to be non-empty.
                        prefsEditor.putString(getResources().getString(R.string.pref_key_langCode), prefs.getString(getResources().getString(R.string.pref_key_app_lang), "en")).apply();
                        prefsEditor.putBoolean("isLangSet", true).apply();
                        prefsEditor.commit();
                        // AppIntroActivity is opened in onResult whatever the value of proceed, so
                        // the flow continues in both cases.
                        adManager.showFullOnOtherScreen(SelectAppLanguageActivity.this, "ChangeFull", new AdCallback() {
                            @Override
                            public void onResult(boolean proceed) {
                                startActivity(new Intent(getApplicationContext(), AppIntroActivity.class).putExtra("isFromSplash",true));
                                finish();
                            }
                        });
                    }
                }
            }
        });


        adContainerView = AdContainerFactory.create(findViewById(R.id.ad_container_skeleton));
        // The skeleton is prepared before the load call, which receives it along with the real ad
        // container.
        adContainerView.prepare();
        adManager.loadNativeByProvider(this, findViewById(R.id.ad_container), adContainerView, "LangNative",false);
    }

    /**
     * Loads the native ad again at most once per activity instance, and only while the
     * isRefreshAds preference is true; adsLoaded is cleared in onCreate.
     */
    public void refreshAds() {

        if (!adsLoaded) {
            if (prefs.getBoolean("isRefreshAds", false)) {
                adManager.loadNativeByProvider(this, findViewById(R.id.ad_container), adContainerView, "LangNative",false);
                adsLoaded = true;
            }
        }
    }
}
