/*
 * Checks the user's answer to a saved security question and, unless launched with isFromReset,
 * opens ChangeClockActivity with isForgot set when it matches. The question and answer come from
 * the default SharedPreferences keys seq_question and seq_answer, and two passcode values arrive
 * as intent extras. Wrong answers are counted across clicks on the save button. From the third one
 * on, the email section is revealed if an email is registered, and its send button passes that
 * email and the passcodes to AppDialogs.
 */
package krk.timerlock.timervault;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.AppDialogs;
import ads.FileHelper;
import ads.UiHelper;
import utils.AppUtils;

public class ResetActivity extends AppCompatActivity {
    public static ResetActivity instance;
    /**
     * wrongAnswerCount lives as long as the activity and is never reset, so the three-strike
     * threshold counts every wrong submission, not only consecutive ones.
     */
    int wrongAnswerCount = 0, passcodeHour = 0, passcodeMinute = 0;

    LinearLayout emailLayout;

    private void showToast(String message) {
        Toast.makeText(ResetActivity.this, message, Toast.LENGTH_LONG).show();
    }


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(FileHelper.wrapContextWithLocale(newBase, FileHelper.getLanguageCode(newBase)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    class SendEmailListener implements View.OnClickListener {

        private final SharedPreferences prefs;

        SendEmailListener(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public void onClick(View v) {

            // Passes the registered email (empty if none) and both passcodes joined as
            // "passcodeHour:passcodeMinute". The defaults give "12:60".
            AppDialogs.showSetPasswordDialog(ResetActivity.this,prefs.getString("regEmail",""),passcodeHour+":"+passcodeMinute);

        }
    }


    class AnswerCheckListener implements View.OnClickListener {

        private final EditText answerInput;
        private final String savedAnswer;
        private final SharedPreferences prefs;
        private final boolean fromReset;
        /**
         * Set once a correct answer opens ChangeClockActivity; after that every click is ignored,
         * so that screen is not launched twice from here.
         */
        boolean answerAccepted = false;
        private final SharedPreferences.Editor editor;

        AnswerCheckListener(EditText answerInput, String savedAnswer, SharedPreferences prefs, boolean fromReset, SharedPreferences.Editor editor) {
            this.answerInput = answerInput;
            this.savedAnswer = savedAnswer;
            this.prefs = prefs;
            this.fromReset = fromReset;
            this.editor = editor;
        }

        @Override
        public void onClick(View v) {
            String answer = answerInput.getText().toString();
            if (!answerAccepted) {


                // Empty or whitespace-only input gives a prompt and does not count as a wrong
                // attempt.
                if (answer.trim().length() < 1) {
                    showToast(getResources().getString(R.string.enter_answer));
                } else if (!answer
                        .equalsIgnoreCase(savedAnswer)) {

                    wrongAnswerCount++;
                    showToast(getString(R.string.incorrect_answer));
                    // Example: the first two wrong answers only toast; the third makes the count 3
                    // and, with a registered email longer than three characters and not from
                    // reset, fades in the email section. Every later wrong answer repeats the
                    // fade-in.
                    if (wrongAnswerCount >= 3) {
                        if (prefs.getString("regEmail", "")
                                .length() > 3) {
                            if (!fromReset) {
                                emailLayout.setVisibility(View.VISIBLE);
                                emailLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
                            }
                        }
                    }

                } else if (!fromReset) {
                    answerAccepted = true;
                    startActivity(new Intent(ResetActivity.this,
                            ChangeClockActivity.class).putExtra("isForgot",true));
                    emailLayout.setVisibility(View.GONE);
                }
            }

        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0xFF303F9F);
        UiHelper.applyStatusBarStyle(this,getWindow());

        setContentView(R.layout.activity_reset_password_new);

        // getExtras returns null when the intent carries no extras; the resulting exception is
        // swallowed and both values stay 0.
        try {
            passcodeHour = getIntent().getExtras().getInt("intent_cache_passcode1", 0);
            passcodeMinute = getIntent().getExtras().getInt("intent_cache_passcode2", 0);
        } catch (Exception e) {
        }
        // Zero, whether missing or passed explicitly, is replaced by a default.
        if (passcodeHour == 0) passcodeHour = 12;
        if (passcodeMinute == 0) passcodeMinute = 60;
        // Static reference to the running screen, overwritten by each new instance.
        instance = this;


        boolean fromReset = getIntent().getBooleanExtra(
                "isFromReset", false);


        emailLayout = (LinearLayout) findViewById(R.id.llMail);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();
        // With no saved answer, no typed answer matches.
        String savedAnswer = prefs.getString("seq_answer",
                null);

        TextView question = (TextView) findViewById(R.id.tv_que);
        final EditText answerInput = (EditText) findViewById(R.id.et_ans);
        question.setText(prefs.getString("seq_question", getResources().getString(R.string.does_not_save_question)));

        question.setTypeface(AppUtils.typeface);
        TextView textView1=(TextView)findViewById(R.id.textView1);
        textView1.setTypeface(AppUtils.typeface);

        findViewById(R.id.save_btn).setOnClickListener(new AnswerCheckListener(answerInput,savedAnswer,prefs,fromReset,editor));



        findViewById(R.id.send_btn).setOnClickListener(new SendEmailListener(prefs));

    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();

    }

}
