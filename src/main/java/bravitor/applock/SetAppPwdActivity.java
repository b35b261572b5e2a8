/*
 * Runs a two-round passcode entry on the lock screen's layout. Digit presses build up pin, and
 * each complete four-digit entry either becomes the first entry or is checked against it. A match
 * stores the passcode and finishes with RESULT_OK. A mismatch clears the first entry and shakes
 * the dots. pin is cleared after every complete entry, and the dot row always shows its length.
 */
package bravitor.applock;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ToggleButton;

import krk.timerlock.timervault.R;

/**
 * Sets the app-lock passcode (prefs "password", 4 digits) on the lock screen's PIN pad: the new
 * passcode, then the same again. Returns RESULT_OK once it is saved; two different entries start over.
 */
public class SetAppPwdActivity extends Activity implements View.OnClickListener {
    /**
     * A key's index in this array is the digit it enters, so R.id.r7 adds "7".
     */
    private static final int[] KEYS = {R.id.r0, R.id.r1, R.id.r2, R.id.r3, R.id.r4, R.id.r5, R.id.r6, R.id.r7, R.id.r8, R.id.r9};
    private static final int[] DOTS = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};

    /**
     * Kept as a string so that leading zeros survive, for example "0042".
     */
    private String pin = "";
    /**
     * Null while the first entry is still awaited, and set back to null after a mismatch.
     */
    private String firstPin;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        // The lock layout is reused, so its forget link and theme icon are hidden here.
        findViewById(R.id.rForget).setVisibility(View.INVISIBLE);
        findViewById(R.id.rlThemeIcon).setVisibility(View.GONE);
        title = findViewById(R.id.lock_textView1);
        title.setText("Enter new passcode");
        for (int key : KEYS) {
            findViewById(key).setOnClickListener(this);
        }
        findViewById(R.id.rDelete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rDelete) {
            // Delete on an empty entry leaves it empty.
            pin = pin.isEmpty() ? pin : pin.substring(0, pin.length() - 1);
        } else {
            for (int digit = 0; digit < KEYS.length; digit++) {
                if (KEYS[digit] == v.getId()) {
                    pin += digit;
                }
            }
        }
        // Reached when the fourth digit arrives. A fifth digit can't be added, because pin is
        // cleared right after this check.
        if (pin.length() == 4) {
            if (firstPin == null) {
                firstPin = pin;
                title.setText("Confirm passcode");
            } else if (firstPin.equals(pin)) {
                // commit() writes synchronously, so the passcode is stored before the result
                // reaches the caller.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("password", pin).commit();
                setResult(RESULT_OK);
                finish();
            } else {
                firstPin = null;
                title.setText("Passcodes did not match, enter new passcode");
                findViewById(R.id.ll_dots).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            }
            // Cleared on every outcome, so the next key press starts a fresh entry.
            pin = "";
        }
        // Example: pin "12" checks the first two dots and unchecks the other two.
        for (int i = 0; i < DOTS.length; i++) {
            ((ToggleButton) findViewById(DOTS[i])).setChecked(i < pin.length());
        }
    }
}
