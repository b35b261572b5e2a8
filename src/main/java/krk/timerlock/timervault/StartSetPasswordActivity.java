/*
 * Runs the password setup screen in two steps. The create button checks that the password was
 * entered twice and matches, then fades the first input layout out and the second,
 * question-and-answer layout in. The save button stores the security question and answer with an
 * MD5 hash of the password and shows a full-screen ad. After the ad, a settings-launched screen
 * returns the plain password as its result, while a first-run screen marks setup done, creates the
 * locker folders and opens email setup. The outer password field is the state the two listeners
 * share: the create step writes it and the save step reads it.
 */
package krk.timerlock.timervault;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdCallback;
import ads.AdManager;
import ads.AppDialogs;
import ads.FileHelper;
import ads.UiHelper;

import skeleton.AdContainer;
import skeleton.AdContainerFactory;

import utils.AppUtils;

public class StartSetPasswordActivity extends AppCompatActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Written by CreateClickListener on every create click and read by SaveClickListener when
     * hashing and returning the password.
     */
    String password, repeatPassword;
    /**
     * True when the screen was opened from settings. It switches back handling, the save button
     * label, the prefilled fields and what happens after saving.
     */
    boolean fromSettings = false;
    AdManager adManager;

    @Override
    public void attachBaseContext(Context newBase) {
        String lang = FileHelper.getLanguageCode(newBase);
        super.attachBaseContext(FileHelper.wrapContextWithLocale(newBase, lang));
    }

    @Override
    public void onBackPressed() {
        if (fromSettings) {
            // From settings, leaving shows a back ad first and finishes only once its callback
            // fires.
            adManager.showFullOnBack(this, "BackFull", new AdCallback() {
                @Override
                public void onResult(boolean success) {
                    StartSetPasswordActivity.this.finish();
                }
            });

        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        UiHelper.applyStatusBarStyle(this, getWindow());
        // Reading the extras needs the launching intent to carry them; the splash screen always
        // puts fromSetting, so its launch meets this.
        fromSettings = getIntent().getExtras().getBoolean("fromSetting", false);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());

        EditText pwdValue = (EditText) findViewById(R.id.new_pwd);
        EditText repeatPwdValue = (EditText) findViewById(R.id.repeat_pwd);
        EditText questionValue = (EditText) findViewById(R.id.et_que);
        EditText answerValue = (EditText) findViewById(R.id.et_ans);
        LinearLayout layoutOption1 = (LinearLayout) findViewById(R.id.llOp1);
        LinearLayout layoutOption2 = (LinearLayout) findViewById(R.id.llOp2);
        Button createButton = (Button) findViewById(R.id.create_btn);
        Button btnSave = (Button) findViewById(R.id.save_btn);

        // The shared typeface is loaded from assets once and cached in a static, so later screens
        // reuse it.
        if (AppUtils.typeface == null) {
            AppUtils.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");
        }
        createButton.setOnClickListener(new CreateClickListener(pwdValue, repeatPwdValue, layoutOption1, layoutOption2));
        btnSave.setOnClickListener(new SaveClickListener(questionValue,answerValue,prefsEditor));

        // Get Headings Fonts
        TextView tvPwdIns = findViewById(R.id.textView2);
        tvPwdIns.setTypeface(AppUtils.typeface);
        TextView tvQueIns = findViewById(R.id.textView3);
        tvQueIns.setTypeface(AppUtils.typeface);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "style.otf");
        TextView headerText = findViewById(R.id.header_text);
        headerText.setTypeface(myTypeface);

        TextView tvOption1 = findViewById(R.id.tvOption1);
        tvOption1.setTypeface(AppUtils.typeface);
        TextView tvOption2 = findViewById(R.id.tvOption2);
        tvOption2.setTypeface(AppUtils.typeface);

        if (null != AppUtils.typeface) {
            btnSave.setTypeface(AppUtils.typeface);
            createButton.setTypeface(AppUtils.typeface);
            pwdValue.setTypeface(AppUtils.typeface);
            repeatPwdValue.setTypeface(AppUtils.typeface);
            answerValue.setTypeface(AppUtils.typeface);
            questionValue.setTypeface(AppUtils.typeface);
        }
        // When updating, the stored question and answer are shown for editing; if none are stored,
        // resource default strings fill the fields.
        if (fromSettings)
        {
            btnSave.setText(getResources().getString(R.string.update));
            btnSave.setText(getResources().getString(R.string.update));
            // show data from prefs to editText
            //Show saved question
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(StartSetPasswordActivity.this);
            String question_string = sharedPref.getString("seq_question", getResources().getString(R.string.does_not_save_question));
            questionValue.setText(question_string);

            //Show saved answer
            SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(StartSetPasswordActivity.this);
            String answer_String = sharedPref2.getString("seq_answer", getResources().getString(R.string.defaultt));
            answerValue.setText(answer_String);
        }


        // The skeleton placeholder loads first and is handed to the native ad load, which fills
        // the real container.
        AdContainer nativeContainer= AdContainerFactory.create(findViewById(R.id.ad_container_skeleton));
        nativeContainer.load();
        adManager.loadNativeByProvider(this,findViewById(R.id.ad_container),nativeContainer,"LockBanner",false);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    class CreateClickListener implements View.OnClickListener {

        private final EditText passwordInput;

        private final EditText repeatInput;

        private final LinearLayout layoutOption1;

        private final LinearLayout layoutOption2;


        CreateClickListener(EditText pwdValue, EditText repeatPwdValue, LinearLayout layoutOption1, LinearLayout layoutOption2) {
            this.passwordInput = pwdValue;
            this.repeatInput = repeatPwdValue;
            this.layoutOption1 = layoutOption1;
            this.layoutOption2 = layoutOption2;
        }

        @Override
        public void onClick(View v) {

            password = passwordInput.getText().toString();
            repeatPassword = repeatInput.getText().toString();
            // Only emptiness is checked, not whitespace, so a password of spaces is accepted. For
            // example, "ab" and "ab" pass, while "ab" and "abc" show the mismatch toast.
            if (password.length() < 1)
                showToast(getResources().getString(R.string.enter_new_password));
            else if (repeatPassword.length() < 1) {
                showToast(getResources().getString(R.string.reenter_password));
            } else if (repeatPassword.equals(password)) {
                Animation animationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

                // The fade-in is prepared now but started only after the fade-out ends, so the two
                // layouts never animate at the same time.
                animationFadeOut.setAnimationListener(new FadeOutListener(layoutOption1, layoutOption2, AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in)));

                layoutOption1.startAnimation(animationFadeOut);
            } else {
                showToast(getResources().getString(R.string.reenter_correct_password));
            }
        }

        class FadeOutListener implements Animation.AnimationListener {
            private final LinearLayout hideView;
            private final LinearLayout showView;
            private final Animation nextAnim;

            FadeOutListener(LinearLayout hideView, LinearLayout showView, Animation nextAnim) {
                this.hideView = hideView;
                this.showView = showView;
                this.nextAnim = nextAnim;
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE removes the first layout from the layout pass, letting the second take its
                // place as it fades in.
                hideView.setVisibility(View.GONE);
                showView.setVisibility(View.VISIBLE);
                showView.startAnimation(nextAnim);
            }
        }
    }

    class SaveClickListener implements View.OnClickListener {

        private final EditText questionInput;

        private final EditText answerInput;

        /**
         * This is the activity's own editor instance, passed in, so writes here and through the
         * outer field share one pending edit.
         */
        private final SharedPreferences.Editor prefsEditor;


        SaveClickListener( EditText questionInput, EditText answerInput,SharedPreferences.Editor prefsEditor) {
            this.questionInput = questionInput;
             this.answerInput = answerInput;
            this.prefsEditor = prefsEditor;
        }

        @Override
        public void onClick(View v) {

            final String question = questionInput.getText().toString();
            final String answer = answerInput.getText().toString();

            // Blank checks trim, but the stored values keep their spaces: "  " is rejected, while
            // " pet " is saved as " pet ".
            if (question.trim().length() < 1) {
                showToast(getResources().getString(R.string.enter_question));
            } else if (answer.trim().length() < 1) {
                showToast(getResources().getString(R.string.enter_answer));
            } else {
                prefsEditor.putString("seq_question", question);
                prefsEditor.putString("seq_answer", answer);
                // Only the MD5 hex of the password is stored; the plain password leaves this
                // screen only in the result intent.
                prefsEditor.putString("mpass", ClockActivity.md5Hex(password));
                prefsEditor.commit();
                final Intent returnIntent = new Intent();
                returnIntent.putExtra("pass", password);
                // Every branch below runs only after the full ad's callback, so finishing or
                // navigating waits on it.
                StartSetPasswordActivity.this.adManager.showFullOnOtherScreen(StartSetPasswordActivity.this, "FuncFull", new AdCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (fromSettings) {
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {

                            // Clearing isFirstTime makes the splash send later launches to the
                            // clock screen instead of back to password setup.
                            StartSetPasswordActivity.this.prefsEditor.putBoolean("isFirstTime", false);
                            StartSetPasswordActivity.this.prefsEditor.commit();
                            AppDialogs.createLockerDirectories(StartSetPasswordActivity.this);
                            Intent emailIntent = new Intent(getApplicationContext(), SetEmailActivity.class);
                            emailIntent.putExtra("fromReset", false);
                            startActivity(emailIntent);
                            finish();
                        }
                    }

                });

            }
        }
    }
}
