/*
 * Builds a status line, a 3x3 PatternView and an optional forgot button in code. The view reports
 * each finished drawing to onPatternDrawn, which branches on the intent action. Create mode keeps
 * the first drawing in firstPattern until a second one confirms it. Compare mode checks the saved
 * "pattern" preference, and then unlock acts on whichever lock extra is set. The intent is re-read
 * for every decision rather than copied into fields.
 */
package krk.applock.lockpattern;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import utils.ImageUtils;

/**
 * The app lock's pattern screen. ACTION_CREATE_PATTERN: draw a pattern of at least 4 dots, then the
 * same again; it is saved (prefs "pattern") and RESULT_OK returned. ACTION_COMPARE_PATTERN: the saved
 * pattern gives RESULT_OK; drawn over a locked app (extra "packName") it lets that app through, drawn
 * for the Wi-Fi or Bluetooth lock (extra "wifiLock" / "btLock") it turns the radio back on. Extras:
 * "isStealthMode" (the drawn line is not shown), "isFromLock" (back goes to the home screen),
 * EXTRA_PENDING_INTENT_FORGOT_PATTERN (a "Forgot pattern?" button sends it).
 */
public class LockPatternActivity extends Activity {
    public static final String ACTION_CREATE_PATTERN = "krk.applock.lockpattern.create_pattern";
    public static final String ACTION_COMPARE_PATTERN = "krk.applock.lockpattern.compare_pattern";
    public static final String EXTRA_PENDING_INTENT_FORGOT_PATTERN = "krk.applock.lockpattern.pending_intent_forgot_pattern";
    /**
     * Each dot adds one digit, so this is also the minimum pattern length.
     */
    static final int MIN_DOTS = 4;

    SharedPreferences prefs;
    TextView message;
    PatternView patternView;
    /**
     * First accepted drawing in create mode; null while no drawing is waiting for confirmation.
     */
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.DKGRAY);
        message = new TextView(this);
        message.setTextColor(Color.WHITE);
        message.setTextSize(18);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, 48, 0, 48);
        message.setText(isCreate() ? "Draw an unlock pattern" : "Draw your pattern");
        layout.addView(message);
        // Stealth only changes drawing; touches are still recorded and reported.
        patternView = new PatternView(this, getIntent().getBooleanExtra("isStealthMode", false));
        // Zero height with weight 1 gives the pattern view all the space the message and button
        // leave.
        layout.addView(patternView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Without this extra no forgot button is added.
        final PendingIntent forgot = getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN);
        if (forgot != null) {
            Button button = new Button(this);
            button.setText("Forgot pattern?");
            button.setOnClickListener(v -> {
                try {
                    forgot.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }

    private boolean isCreate() {
        return ACTION_CREATE_PATTERN.equals(getIntent().getAction());
    }

    void onPatternDrawn(String pattern) {
        if (isCreate()) {
            // A drawing that is too short keeps any first pattern that is waiting.
            if (pattern.length() < MIN_DOTS) {
                message.setText("Connect at least " + MIN_DOTS + " dots, try again");
            } else if (firstPattern == null) {
                firstPattern = pattern;
                message.setText("Draw the pattern again to confirm");
            } else if (firstPattern.equals(pattern)) {
                // commit writes synchronously, so the pattern is stored before finish returns the
                // result.
                prefs.edit().putString("pattern", pattern).commit();
                setResult(RESULT_OK);
                finish();
            } else {
                // A mismatch restarts from the first drawing.
                firstPattern = null;
                message.setText("Patterns did not match, draw an unlock pattern");
            }
        } else if (pattern.equals(prefs.getString("pattern", null))) {
            unlock();
            setResult(RESULT_OK);
            finish();
        } else {
            message.setText("Wrong pattern, try again");
        }
        // Also runs after a success, so every attempt starts from an empty grid.
        patternView.clear();
    }

    /**
     * Only the first extra that is set is acted on, checked in the order Wi-Fi, Bluetooth,
     * package.
     */
    private void unlock() {
        if (getIntent().getBooleanExtra("wifiLock", false)) {
            // The stored disabled flag is cleared before the radio is turned back on.
            prefs.edit().putBoolean("wifiDisabled", false).commit();
            ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        } else if (getIntent().getBooleanExtra("btLock", false)) {
            prefs.edit().putBoolean("btDisabled", false).commit();
            BluetoothAdapter.getDefaultAdapter().enable();
        } else if (getIntent().getStringExtra("packName") != null) {
            sendBroadcast(new Intent(ImageUtils.ACTION_UNLOCK_PACKAGE).putExtra("packName", getIntent().getStringExtra("packName")));
        }
    }

    @Override
    public void onBackPressed() {
        // Starts the home screen before the default back handling, which finishes this activity.
        if (getIntent().getBooleanExtra("isFromLock", false)) {
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        super.onBackPressed();
    }

    /** 3 x 3 dots; a drawn pattern is the numbers of the dots passed (0 to 8, row by row), e.g. "0125". */
    static class PatternView extends View {
        private final boolean stealth;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private String pattern = "";

        PatternView(Context context, boolean stealth) {
            super(context);
            this.stealth = stealth;
            paint.setStrokeWidth(12);
        }

        /**
         * Side of one grid cell; the grid is a square that fits the shorter side.
         */
        float cell() {
            return Math.min(getWidth(), getHeight()) / 3f;
        }

        /**
         * Centres the square grid. E.g. 1080x1500 px gives a cell of 360, and dot 4 sits at x 540
         * and y 210 + 540 = 750.
         */
        float centerX(int dot) {
            return (getWidth() - 3 * cell()) / 2 + (dot % 3 + 0.5f) * cell();
        }

        float centerY(int dot) {
            return (getHeight() - 3 * cell()) / 2 + (dot / 3 + 0.5f) * cell();
        }

        void clear() {
            pattern = "";
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A new touch discards the previous drawing.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pattern = "";
            }
            for (int dot = 0; dot < 9; dot++) {
                // A dot is added when the finger is within a third of a cell of its centre and the
                // dot is not yet in the pattern. '0' + dot is the char code of its digit, so each
                // dot appears once. Neighbouring centres are one cell apart, so one event hits at
                // most one dot, and a fast swipe skips any dot it passes without coming near.
                if (Math.hypot(event.getX() - centerX(dot), event.getY() - centerY(dot)) < cell() / 3
                        && pattern.indexOf('0' + dot) < 0) {
                    pattern += dot;
                }
            }
            invalidate();
            if (event.getAction() == MotionEvent.ACTION_UP && !pattern.isEmpty()) {
                ((LockPatternActivity) getContext()).onPatternDrawn(pattern);
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int dot = 0; dot < 9; dot++) {
                // In stealth mode every dot stays white, so the drawing is not visible.
                paint.setColor(!stealth && pattern.indexOf('0' + dot) >= 0 ? Color.GREEN : Color.WHITE);
                canvas.drawCircle(centerX(dot), centerY(dot), cell() / 8, paint);
            }
            if (!stealth) {
                paint.setColor(Color.GREEN);
                // Joins consecutive dots of the pattern with straight segments.
                for (int i = 1; i < pattern.length(); i++) {
                    int from = pattern.charAt(i - 1) - '0';
                    int to = pattern.charAt(i) - '0';
                    canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
                }
            }
        }
    }
}
