/*
 * Collects a recovery email, stores it under regEmail and then, after an interstitial, either
 * returns RESULT_OK to the caller when started with fromReset or moves on to ClockActivity6. The
 * field is prefilled from device accounts whose names look like email addresses, or from the
 * stored email. When that account list is not empty it is shown, a tap copies an entry into the
 * field, and a banner ad is loaded. Back also passes through an interstitial, but only in the
 * fromReset case.
 */
package krk.timerlock.timervault;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdCallback;
import ads.AdManager;
import ads.FileHelper;
import ads.UiHelper;
import utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import skeleton.AdContainer;
import skeleton.AdContainerFactory;

@SuppressLint("NewApi")
public class SetEmailActivity extends AppCompatActivity {
    EditText emailInput;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean fromReset = false;
    AdManager adManager;


    private boolean isValidEmail(String string) {
        Pattern pattern = Pattern
                .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher mat = pattern.matcher(string);
        return mat.matches();
    }

    /**
     * Holds the same list that backs the adapter, so the clicked position maps straight to the
     * address shown.
     */
    class EmailItemClickListener implements ListView.OnItemClickListener {
        private final ArrayList emails;

        EmailItemClickListener(ArrayList emails) {
            this.emails = emails;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            emailInput.setText((CharSequence) emails.get(position));

        }

    }



    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(FileHelper.wrapContextWithLocale(newBase, FileHelper.getLanguageCode(newBase)));
    }

    @Override
    public void onBackPressed() {
        if (fromReset) {
            // Only from reset does Back go through the interstitial. finish runs in onResult
            // regardless of proceed.
            adManager.showFullOnBack(this, "BackFull", new AdCallback() {
                @Override
                public void onResult(boolean proceed) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard from opening on its own when the screen is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        fromReset = getIntent().getBooleanExtra("fromReset", false);

        setContentView(R.layout.activity_set_email);

        UiHelper.applyStatusBarStyle(this,getWindow());

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());

        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((ImageButton) findViewById(R.id.btn_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailStr = emailInput.getText().toString().trim();
                // The trimmed text is validated and stored, so surrounding spaces never reach
                // regEmail.
                if (emailStr.length() >= 1
                        && isValidEmail(emailStr)) {
                    prefsEditor.putString("regEmail", emailStr);
                    // commit writes synchronously, so the email is stored before the ad is
                    // requested and before any later screen reads it.
                    prefsEditor.commit();
                    adManager.showFullOnOtherScreen(SetEmailActivity.this, "EmailFull", new AdCallback() {
                        @Override
                        public void onResult(boolean proceed) {
                            // Runs whatever the value of proceed: the reset caller gets RESULT_OK,
                            // a fresh setup goes on to ClockActivity6, and this screen finishes
                            // either way.
                            if (fromReset) {
                                setResult(RESULT_OK);
                            } else {
                                Intent intent = new Intent(SetEmailActivity.this, ClockActivity6.class);
                                startActivity(intent);
                            }
                            finish();
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.enter_valid_mail),Toast.LENGTH_LONG).show();
                }
            }
        });

        TextView textView2 = (TextView) findViewById(R.id.textView2);
        TextView textView3 = (TextView) findViewById(R.id.textView3);
        TextView textView4 = (TextView) findViewById(R.id.textView4);
        textView2.setTypeface(AppUtils.typeface);
        textView3.setTypeface(AppUtils.typeface);
        textView4.setTypeface(AppUtils.typeface);

        emailInput = (EditText) findViewById(R.id.editText1);
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
        ArrayList<String> emailAccounts = new ArrayList<>();
        for (Account emailAcc : accounts) {
            if (!emailPattern.matcher(emailAcc.name).matches())
                continue;
            emailAccounts.add(emailAcc.name);
        }
        // Deduplicates through a HashSet, whose iteration order is unspecified, so after the
        // refill the first entry is not necessarily the first account returned.
        HashSet uniqueEmails = new HashSet<>(emailAccounts);
        emailAccounts.clear();
        emailAccounts.addAll(uniqueEmails);



        ListView list = (ListView) findViewById(R.id.listView1);


        // Adding items to listview
        if (emailAccounts.isEmpty()) {

            if (prefs.getString("regEmail", "")
                    .length() > 2) {
                emailInput.setText(prefs.getString("regEmail", ""));
            }

            list.setVisibility(View.GONE);
            findViewById(R.id.textView4).setVisibility(View.GONE);

        } else {

            // A fresh setup prefills the first listed account; from reset, only a stored email
            // longer than two characters is filled in.
            if(!fromReset)
                emailInput.setText(emailAccounts.get(0));
            else
            if (prefs.getString("regEmail", "")
                    .length() > 2) {
                emailInput.setText(prefs.getString("regEmail", ""));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.tv_email_raw_item, emailAccounts);
            list.setAdapter(adapter);

            list.setOnItemClickListener(new EmailItemClickListener(emailAccounts));

            // The banner is requested only in this branch, after its skeleton placeholder is
            // prepared.
            AdContainer adContainer = AdContainerFactory.create(findViewById(R.id.ad_container_skeleton));
            adContainer.prepare();
            adManager.loadBanner(this, findViewById(R.id.ad_container), adContainer, "EmailBanner");
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

}
