/*
 * Shows an analog and digital clock that doubles as a time-based lock: the user drags the hour and
 * minute hands to a secret time and taps the center button to submit it. One ClockUpdateRunnable
 * is posted to the base view while clockRunning is true. It reads the pendingRequest ordinal and
 * then follows the wall clock, spins the hands to 0:00, tracks a drag, moves the alarm hand or
 * opens the next screen. Each hand animation's end listener posts it again, so the loop keeps
 * itself running until onPause clears the flag. Touches only write TimeState holders and
 * pendingRequest and leave all drawing to the runnable. Wrong entries drive timed lockouts, a
 * one-shot camera capture saved in the background, or a full data wipe, and all counters persist
 * in SharedPreferences across pause and resume.
 */
package krk.timerlock.timervault;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import ads.AdCallback;
import ads.AdManager;
import ads.FileHelper;
import ads.PhotoSaver;
import ads.StoragePaths;
import ads.UiHelper;

import app.common.BaseActivity;

import config.AppConfig;

import data.AlarmStore;
import data.ClockMath;
import data.ContentsCleaner;
import data.ContentsDataSource;
import data.FeatureFlags;
import data.TimeStore;

import skeleton.AdContainer;
import skeleton.AdContainerFactory;

import preview.CameraPreview;

import dialogs.BottomSheetDialog;

import utils.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import krk.projectstar.timelock.android.alarm.AlarmService;

/**
 * Abstract only because subclasses supply onLockStateChanged. The lifecycle, the update loop and
 * the passcode logic all live here and share the fields below with the inner listener and task
 * classes.
 */
abstract public class ClockActivity extends BaseActivity {

    /**
     * Indexed by digit value, so entry 0 must be the zero image. getDigitDrawables loads them in
     * this order and setDigitImage indexes straight by digit.
     */
    static final int[] digitDrawableIds = {R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3, R.drawable.num_4, R.drawable.num_5, R.drawable.num_6, R.drawable.num_7, R.drawable.num_8, R.drawable.num_9};
    /**
     * Set to true in verifyPasscode when the entered time matches the stored hash. It is static,
     * so it is readable process-wide without a reference to this activity.
     */
    public static boolean passwordMatched;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    CameraPreview cameraPreview;
    Camera camera;
    /**
     * Read from the "isMute" preference, default true. When it is false, the system stream is
     * muted one second before the camera capture and unmuted after the picture is saved.
     */
    boolean isMuted;
    Camera.ShutterCallback shutterListener;
    Camera.PictureCallback pictureListener;
    String selfieDir;
    /**
     * Degrees applied to captured pictures before re-encoding. It is computed in
     * startSelfieCapture from the camera's sensor orientation.
     */
    int cameraRotation;
    Camera.AutoFocusCallback autoFocusListener;
    SoundPool soundPool;
    AdManager adManager;
    /**
     * Restored in onResume from the "alarm" preferences. While true, the alarm hand is shown and
     * can be dragged whenever the user is not setting the passcode time.
     */
    boolean alarmEnabled;
    /**
     * Alarm hand position in minute units on the dial, 0 to 59, with 5 units per hour mark. For
     * example, 37 reads as hour 7 and minute (37 % 5) * 12 = 24.
     */
    private float alarmPosition;
    /**
     * Hand angle captured on ACTION_DOWN. Later events add the finger's angular travel to it, so
     * the hand turns relative to where it was instead of jumping under the finger.
     */
    float angleOffset;
    TimeState snapshotTime;
    /**
     * Gate for postClockUpdate. Clearing it stops the self-reposting loop once the current
     * animation ends or the current run finishes.
     */
    protected boolean clockRunning;
    /**
     * True while the passcode time is being set. The center button then submits instead of
     * starting, and touches move the hour or minute hand instead of the alarm hand.
     */
    protected boolean dragging = false;
    /**
     * Wrong-attempt number at which a camera capture fires, from preference "tryCount" (default
     * 1). captureCount must equal it exactly, so only that one attempt captures after each resume.
     */
    int maxCaptures;
    /**
     * Intent extras read in onCreate. They decide which source label is stored with a saved
     * capture.
     */
    boolean wifiLock;
    boolean btLock;
    boolean fromAccess;
    /**
     * Music stream volume as a 0..1 ratio, fixed at onCreate. For example, level 7 of 15 gives
     * about 0.47, used for both channels in SoundLoadListener.
     */
    float volume;
    int soundStreamId;
    int soundId;
    /**
     * ClockRequest ordinal for the next run of the update loop. It is copied into the runnable
     * only when posted, so a change made mid-cycle takes effect on the following post.
     */
    protected int pendingRequest;
    AnimationDrawable hintAnimation;
    /**
     * Finger angle at ACTION_DOWN. It is subtracted from later angles to get how far the finger
     * has turned.
     */
    float touchStartAngle;
    /**
     * Hand values read at the last verification. They are handed to MainActivity as the cached
     * passcode on success.
     */
    int savedHour;
    int savedMinute;
    int passcodeHour = 10;
    int passcodeMinute = 10;
    /**
     * Mirrors whether the hackerBlock overlay is showing. updateHackerBlock compares against it so
     * the view is toggled only on a real change.
     */
    boolean hackerBlockActive = false;
    private int screenWidth;
    private int screenHeight;
    /**
     * A value of -1 means not yet measured. getCenterX and getCenterYValue fill these from the
     * laid-out views.
     */
    private float centerX = -1.0F;
    private float centerY = -1.0F;
    private final View.OnTouchListener touchListener = new ClockTouchListener();
    private final ClockUpdateRunnable updateRunnable = new ClockUpdateRunnable();
    /**
     * Last digits drawn. Starting at -1 guarantees the first updateDigits call sets all four
     * images.
     */
    private int prevHourTens = -1;
    private int prevHourOnes = -1;
    private int prevMinuteTens = -1;
    private int prevMinuteOnes = -1;
    private boolean tickEnabled = false;
    /**
     * Wrong attempts since the last onCreate or onResume. It is compared with maxCaptures to fire
     * the capture once.
     */
    private int captureCount;
    /**
     * Alarm value while its hand is being dragged. alarmPosition itself only changes when the
     * moving request is drawn or on release.
     */
    private float savedAlarmPosition;
    /**
     * Hash of the confirmed passcode. Null or empty means no passcode exists yet, which puts
     * onResume into enrollment mode.
     */
    private String savedPassword;
    /**
     * During enrollment this holds the hash of the first entry awaiting confirmation. Once a
     * passcode exists it equals savedPassword.
     */
    private String pendingPassword;
    /**
     * Counts wrong entries toward the self-destruct threshold of 5. It is reset only on success or
     * after a wipe.
     */
    private int failedPasswordCount;
    /**
     * Counts wrong entries toward timed lockouts, which start at 3. It is reset on success.
     */
    private int delayAttemptCount;
    /**
     * Epoch milliseconds until which entries are refused. A value of 0 or a past value means no
     * lockout.
     */
    private long lockoutUntil;
    /**
     * Current logical hand positions. verifyPasscode reads the passcode from here, and
     * moveToTimeState copies every shown target into it.
     */
    private TimeState clockHands;
    /**
     * Hand values during a drag and during alarm display. The moving request animates from this
     * holder.
     */
    private TimeState dragTime;
    boolean hourHandActive;
    /**
     * Reused for reading the calendar on each RequestUpdateTime run.
     */
    private TimeState wallTime;
    private final Animation.AnimationListener animationEndListener = new HandAnimationListener();
    Drawable[] digitDrawableCache;
    /**
     * Result of verifyPasscode: 1 means matched or newly confirmed, 0 means awaiting the first or
     * repeated entry, -1 means wrong or locked out, and -2 means wrong while the hands read 10:10,
     * which leads to the reset screen.
     */
    int passcodeStage;
    private FirebaseAnalytics analytics;
    /**
     * Built by showHintSheet but shown only by startHintAnimation. It is null if building failed.
     */
    BottomSheetDialog.BottomSheetBuilder hintSheet = null;

    /**
     * Hashes the platform-default bytes of text with MD5 and returns lowercase hex. Each byte is
     * zero-padded to two characters, so 0x0A becomes "0a" and the result is always 32 characters.
     * It returns "" if any exception occurs.
     */
    public static final String md5Hex(String text) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int index = 0; index < messageDigest.length; index++) {
                String h = Integer.toHexString(0xFF & messageDigest[index]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Treats null and "" alike. This lets the password fields use either value to mean no
     * passcode.
     */
    private static boolean isBlank(String str) {
        if (str == null || str.length() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Sizes the clock views from the short side of the screen so the dial fits either orientation.
     * baseSize is the short side in inches times 10, floored. For example, 1080 px at 480 dpi
     * gives 22.5, floored to 22, which is then used as padding on every edge.
     */
    public static void sizeClockViews(Activity activity) {
        int status_bar_height = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            status_bar_height = activity.getResources().getDimensionPixelSize(resourceId);
        }

        DisplayMetrics display = activity.getResources().getDisplayMetrics();

        float baseSize = (float) Math.floor(display.widthPixels < display.heightPixels ? ((display.widthPixels * 1.0F) / (display.densityDpi) * 10) : ((display.heightPixels * 1.0F) / display.densityDpi * 10));

        ClockActivity.setViewPadding((View) activity.findViewById(R.id.clockPage), baseSize, baseSize, baseSize, baseSize);
        // In portrait the available size is width minus both paddings, and in landscape the status
        // bar height is also taken off. With the example above, 1080 - 44 = 1036 px, and 1036 /
        // 640 gives a scale of about 1.62.
        float screenSize = display.widthPixels < display.heightPixels ? display.widthPixels - (baseSize * 2.0F) : (display.heightPixels - (baseSize * 2.0F)) - status_bar_height;
        float scale = screenSize / 640.0F;

        // Every size is a design value on a 640-unit dial times the scale. For example, 90 * 1.62
        // gives about 145 px for the center.
        ClockActivity.setViewSize((View) activity.findViewById(R.id.clockCenter), 90.0F * scale, 90.0F * scale);
        ClockActivity.setViewSize((View) activity.findViewById(R.id.clockCenterButton), 90.0F * scale, 90.0F * scale);

        // The parameter order of setViewMargins is top, left, bottom, right, so this 20-unit value
        // becomes the top margin.
        ClockActivity.setViewMargins((View) activity.findViewById(R.id.clockNumbers), 20.0F * scale, 0.0F, 0.0F, 0.0F);
        ClockActivity.setViewSize((View) activity.findViewById(R.id.clockSeparator), 24.0F * scale, 70.0F * scale);
        ClockActivity.setViewSize((View) activity.findViewById(R.id.clockHour0), 47.0F * scale, 63.0F * scale);
        ClockActivity.setViewSize((View) activity.findViewById(R.id.clockHour1), 47.0F * scale, 63.0F * scale);
        ClockActivity.setViewSize((View) activity.findViewById(R.id.clockMinute0), 47.0F * scale, 63.0F * scale);
        ClockActivity.setViewSize((View) activity.findViewById(R.id.clockMinute1), scale * 47.0F, scale * 63.0F);
    }

    /**
     * Pixel values are truncated toward zero, not rounded.
     */
    public static void setViewPadding(View target, float left, float top, float right, float bottom) {
        target.setPadding((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * The parameter order is top, left, bottom, right. The cast requires the view's parent to
     * supply MarginLayoutParams.
     */
    public static void setViewMargins(View view, float top, float left, float bottom, float right) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = (int) top;
        params.leftMargin = (int) left;
        params.bottomMargin = (int) bottom;
        params.rightMargin = (int) right;
        view.setLayoutParams(params);
    }

    /**
     * Writes width and height as truncated pixel counts into the existing layout params and
     * reapplies them to trigger layout.
     */
    public static void setViewSize(View v, float w, float h) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = (int) w;
        params.height = (int) h;
        v.setLayoutParams(params);
    }

    /**
     * commit writes synchronously, so the value is on disk before the caller continues, for
     * example before onPause returns.
     */
    public static void saveStoredPassword(final TimeLockApplication application, final String storedPassword) {
        application.getSharedPreferences("passcode", Context.MODE_PRIVATE).edit().putString("storedPassword", storedPassword).commit();
    }

    /**
     * Returns a new filtered bitmap of the same content turned by degrees about its origin. Bounds
     * expand for angles that are not multiples of 180.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Called at the end of each wrong entry made outside a lockout, after counters and dialogs are
     * updated.
     */
    protected abstract void onLockStateChanged();

    /**
     * Turns each of hour and minute into the first nextInt of a Random seeded with it,
     * concatenates the two decimal strings and MD5s the result. The same time therefore always
     * yields the same 32-character hash, which is compared against savedPassword.
     */
    public static String hashPasscode(int h, int m) {
        String hour = Integer.toString(new Random(h).nextInt());
        String minute = Integer.toString(new Random(m).nextInt());
        return md5Hex(hour + minute);
    }

    private void initLayoutHook() {
    }

    /**
     * Half the base view's width, cached once positive. Before layout, width is 0 and the check
     * re-reads it on every call until the view is measured.
     */
    private float getCenterX() {
        if (this.centerX <= 0.0F) {
            this.centerX = ((findViewById(R.id.clockBaseView).getWidth()) / 2.0F);
        }
        return this.centerX;
    }

    /**
     * Half the hour view's height, cached the same way. It serves as the rotation pivot for all
     * hands.
     */
    private float getCenterYValue() {
        if (this.centerY <= 0.0F) {
            this.centerY = (findViewById(R.id.clockHourView).getHeight() / 2.0F);
        }
        return this.centerY;
    }

    /**
     * The three holders are created lazily so they exist regardless of which request or touch
     * reaches them first.
     */
    private TimeState getClockTimeHolder() {
        if (this.clockHands == null) {
            this.clockHands = new TimeState();
        }
        return this.clockHands;
    }

    private TimeState getDragTimeHolder() {
        if (this.dragTime == null) {
            this.dragTime = new TimeState();
        }
        return this.dragTime;
    }

    private TimeState getWallTimeHolder() {
        if (this.wallTime == null) {
            this.wallTime = new TimeState();
        }
        return this.wallTime;
    }

    // Clockwise angle in degrees from the 12 o'clock direction for an offset from the clock center.
    private static float computeAngle(float dx, float dy) {
        // Axis cases avoid division by zero. Straight down gives 180 and straight up gives 0,
        // screen y growing downward. Exactly at the center also gives 0. Straight left gives 270
        // and straight right gives 90.
        if (dx == 0.0F || dy == 0.0F) {
            if (dx == 0.0F) {
                float ret = (dy > 0.0F) ? 180.0F : 0.0F;
                return ret;
            }
            return (dx < 0) ? 270.0F : 90.0F;
        }
        // Lower right quadrant. dx=10, dy=10 gives 90 + 45 = 135, between 3 and 6 o'clock.
        if (dx > 0.0F && dy > 0.0F) {
            return 90.0F + (float) Math.toDegrees(Math.atan(dy / dx));
        }
        // Upper right quadrant, since dy is negative above the center. dx=10, dy=-10 gives 45.
        if (dx > 0.0F && dy < 0.0F) {
            return (float) Math.toDegrees(Math.atan(dx / (-dy)));
        }
        // Lower left quadrant. dx=-10, dy=10 gives 180 + 45 = 225.
        if (dx < 0 && dy > 0) {
            return 180.0F + (float) Math.toDegrees(Math.atan((-dx) / dy));
        }
        // Remaining upper left quadrant. dx=-10, dy=-10 gives 270 + 45 = 315, so results stay in
        // [0, 360).
        return 270.0F + (float) Math.toDegrees(Math.atan((-dy) / (-dx)));
    }

    /**
     * Builds but does not show a non-cancelable bottom sheet with an animated header. Its Done
     * button calls onHintDone. Any exception during building leaves hintSheet null, which
     * startHintAnimation treats as nothing to show.
     */
    private void showHintSheet(String title, String message, String disp) {

        View headerView = View.inflate(getApplicationContext(), R.layout.clock_hint_header, null);
        ImageView imageView = headerView.findViewById(R.id.animDraww);
        imageView.setBackgroundResource(R.drawable.animation);
        hintAnimation = (AnimationDrawable) imageView.getBackground();

        try {
            (hintSheet = new BottomSheetDialog.BottomSheetBuilder(this).setStyle(BottomSheetDialog.DialogStyle.BOTTOM_SHEET)
                    .setCustomView(headerView)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .addButton(getResources().getString(R.string.done), -1, getResources().getColor(R.color.yellow_clr), BottomSheetDialog.ButtonPosition.POSITIVE, BottomSheetDialog.TextAlignment.JUSTIFIED, ClockActivity.this::onHintDone)).build();
        } catch (Exception e) {
            hintSheet = null;
        }
    }

    /**
     * After dismissal the sheet is rebuilt with the repeat-hint text. The next startHintAnimation,
     * run after the first enrollment entry, therefore shows the confirmation message instead of
     * the first hint.
     */
    private void onHintDone(DialogInterface dialog, int pos) {
        dialog.dismiss();
        showHintSheet(getString(R.string.exittimepass), getString(R.string.timepasshintrepeatdata), "");
    }

    /**
     * Shows the sheet and then starts the header frame animation. Failures are swallowed so a
     * dialog problem never blocks entering the passcode.
     */
    private void startHintAnimation() {
        try {
            if (hintSheet != null) {
                hintSheet.show();
                if (hintAnimation != null) {
                    hintAnimation.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Target of the zero animation: 0:00:00 AM, continuous. It is created once and never changed
     * here, so every zero animation ends in the same place.
     */
    TimeState getSnapshotHolder() {
        if (this.snapshotTime == null) {
            this.snapshotTime = new TimeState();
            this.snapshotTime.hour = 0.0F;
            this.snapshotTime.minute = 0.0F;
            this.snapshotTime.second = 0.0F;
            this.snapshotTime.isAm = true;
            this.snapshotTime.isContinuous = true;
        }
        return this.snapshotTime;
    }

    /**
     * Enters passcode setting. It makes the dial touchable, stops the separator blink, hides the
     * alarm and second hands, and requests the spin to 0:00 so every entry starts from the same
     * hand position.
     */
    private void beginTimeSetting() {
        dragging = true;
        findViewById(R.id.clockBaseView).setOnTouchListener(this.touchListener);
        setSeparatorBlinking(false);
        setAlarmIndicator(false);
        setSecondHandVisible(false);
        setPendingRequest(ClockRequest.RequestZeroTimeAnimation.ordinal());
    }

    /**
     * Sets the request before posting because postClockUpdate copies pendingRequest into the
     * runnable at post time.
     */
    private void resumeClock() {
        clockRunning = true;
        pendingRequest = ClockRequest.RequestUpdateTime.ordinal();
        postClockUpdate();
    }

    private void pauseClock() {
        clockRunning = false;
    }

    /**
     * Leaves time setting without verifying, used after a lockout. In alarm mode the dial stays
     * touchable for the alarm hand; otherwise touches are removed and the wall clock resumes.
     */
    private void endDrag() {
        setSeparatorBlinking(true);
        if (alarmEnabled) {
            setAlarmIndicator(true);
            savedAlarmPosition = alarmPosition;
            setPendingRequest(ClockRequest.RequestCurrentAlarmTouchUp.ordinal());
        } else {
            findViewById(R.id.clockBaseView).setOnTouchListener(null);
            setSecondHandVisible(true);
            setPendingRequest(ClockRequest.RequestUpdateTime.ordinal());
        }
        dragging = false;
    }

    /**
     * Submits the hand positions when in setting mode. It verifies first, then branches on
     * passcodeStage.
     */
    private void onTouchRelease() {
        if (dragging) {
            verifyPasscode();
            // Success. It clears all failure counters, stops touch input and leaves setting mode
            // before requesting the zero animation. The runnable only switches to Finish when
            // dragging is false and the stage is positive.
            if (passcodeStage > 0) {
                failedPasswordCount = 0;
                delayAttemptCount = 0;
                lockoutUntil = 0L;
                findViewById(R.id.clockBaseView).setOnTouchListener(null);
                setPendingRequest(ClockRequest.RequestZeroTimeAnimation.ordinal());
                dragging = false;
            } else if (passcodeStage == -2) {
                setPendingRequest(ClockRequest.RESET.ordinal());
            } else if (passcodeStage == 0) {
                // With no confirmed passcode this is enrollment. The hands spin back to 0:00 while
                // dragging stays true, so the user can enter the time again to confirm.
                if (isBlank(savedPassword)) {
                    setPendingRequest(ClockRequest.RequestZeroTimeAnimation.ordinal());
                } else {
                    setSeparatorBlinking(true);
                    if (alarmEnabled) {
                        setAlarmIndicator(true);
                        savedAlarmPosition = alarmPosition;
                        setPendingRequest(ClockRequest.RequestCurrentAlarmTouchUp.ordinal());
                    } else {
                        findViewById(R.id.clockBaseView).setOnTouchListener(null);
                        setSecondHandVisible(true);
                        setPendingRequest(ClockRequest.RequestUpdateTime.ordinal());
                    }
                    dragging = false;
                }
            } else {
                // A stage of -1 means wrong time or lockout, and onWrongPassword decides between a
                // lockout, a wipe or a retry.
                onWrongPassword();
            }
        }
    }

    /**
     * Shows or hides the countdown overlay and disables the center button while it is up. This
     * stops new submissions during a lockout. The text starts empty and refreshHackerCountdown
     * fills it.
     */
    private void setHackerBlockActive(boolean state) {
        hackerBlockActive = state;
        ImageView centerButton = (ImageView) findViewById(R.id.clockCenterButton);
        if (state) {
            TextView view = (TextView) findViewById(R.id.hackerBlock);
            view.setText("");
            view.setVisibility(View.VISIBLE);
            centerButton.setEnabled(false);
        } else {
            findViewById(R.id.hackerBlock).setVisibility(View.GONE);
            centerButton.setEnabled(true);
        }
    }

    /**
     * The center button alternates between starting passcode entry and submitting it.
     */
    private void toggleDragState() {
        if (dragging) {
            onTouchRelease();
        } else {
            beginTimeSetting();
        }
    }

    /**
     * Runs on every update loop pass and shows whole seconds remaining, rounded up. For example,
     * 59,500 ms left gives 59 + 1 = 60. The text is rewritten only when the number changes. After
     * expiry it clears the text and hides the overlay.
     */
    private void refreshHackerCountdown() {
        if (System.currentTimeMillis() < this.lockoutUntil) {
            int sec = (int) ((this.lockoutUntil - System.currentTimeMillis()) / 1000 + 1);
            TextView timerView = (TextView) findViewById(R.id.hackerBlock);
            if (!timerView.getText().toString().equals(Integer.toString(sec))) {
                timerView.setText(Integer.toString(sec));
            }
        } else {
            TextView timerView = (TextView) findViewById(R.id.hackerBlock);
            timerView.setText("");
            updateHackerBlock(false);
        }
    }

    void setSeparatorBlinking(boolean blinking) {
        applySeparatorBlinkState(blinking);
    }

    private void setPendingRequest(int request) {
        pendingRequest = request;
    }

    private void setAlarmIndicator(boolean visible) {
        setViewVisible(visible, findViewById(R.id.clockAlarmView));
    }

    /**
     * Posting to the view runs the update on the UI thread after pending layout. With clockRunning
     * false nothing is posted, which is how the loop stops.
     */
    private void postClockUpdate() {
        if (clockRunning) {
            updateRunnable.setRequestIndex(pendingRequest);
            View baseView = findViewById(R.id.clockBaseView);
            baseView.post(updateRunnable);
        }
    }

    /**
     * Wraps the base context with the stored language before the superclass sees it, so every
     * resource this activity loads resolves in that locale.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        String languageCode = FileHelper.getLanguageCode(newBase);
        Context context = FileHelper.wrapContextWithLocale(newBase, languageCode);
        super.attachBaseContext(context);
    }

    /**
     * The event name embeds the concrete class name, so each subclass logs its own event. Any
     * analytics failure is swallowed.
     */
    private void logContentSelect(Context context) {
        try {
            this.analytics = FirebaseAnalytics.getInstance(context);
            android.os.Bundle params = new android.os.Bundle();
            params.putString("content_type", this.getClass().getName() + "");
            this.analytics.logEvent(("select_content" + this.getClass().getName()), params);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset so the capture rule counts wrong attempts from a fresh start.
        captureCount = 0;
        UiHelper.applyStatusBarStyle(this, this.getWindow());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        // These preferences are read once here, so changes made elsewhere take effect only when
        // the activity is recreated.
        maxCaptures = prefs.getInt("tryCount", 1);
        isMuted = prefs.getBoolean("isMute", true);
        AppUtils.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");
        // Sets process-wide static paths used by other screens: the vault lives under private
        // files and exports under the download path plus the app name.
        AppConfig.currentPath = AppConfig.vaultPath = getFilesDir() + "/locker1762";
        AppConfig.exportPath = StoragePaths.getDownloadPath(getApplicationContext()) + "/" + getResources().getString(R.string.app_name);

        DisplayMetrics display = getResources().getDisplayMetrics();
        boolean portrait = display.widthPixels < display.heightPixels;
        if (portrait) {
            setContentView(R.layout.activity_clock);
        } else {
            setContentView(R.layout.activity_clock);
        }

        logContentSelect(getApplicationContext());
        sizeClockViews(this);
        initLayoutHook();
        findViewById(R.id.clockCenterButton).setOnClickListener(new CenterButtonClickListener());

        // The "forgot" button appears only when the "isHomeStart" preference is set, and it opens
        // ResetActivity.
        boolean isHomeStart = prefs.getBoolean("isHomeStart", false);
        if (isHomeStart) {
            findViewById(R.id.btn_setfrgt).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_setfrgt).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_setfrgt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openResetScreen();
            }
        });
        findViewById(R.id.btn_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ClockActivity.this, PrivacyPolicyActivity.class));
            }
        });
        // Captured pictures go under private app storage. SaveImageTask creates the folder on
        // first use.
        this.selfieDir = getFilesDir() + "/selfieVault/";
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // These extras only affect the source label stored with captured pictures.
        wifiLock = getIntent().getBooleanExtra("wifiLock", false);
        btLock = getIntent().getBooleanExtra("btLock", false);
        fromAccess = getIntent().getBooleanExtra("fromAccess", false);
        shutterListener = new ShutterListener();
        pictureListener = new PictureSaveListener();
        autoFocusListener = new AutoFocusListener();
        AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Fixed at creation, so later volume changes are not picked up until recreation.
        volume = (float) audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        initSoundPool();

        // The placeholder container is prepared before the banner request, which receives both the
        // real container and the placeholder.
        final AdContainer container = AdContainerFactory.create((RelativeLayout) findViewById(R.id.ad_container_skeleton));
        container.prepare();
        adManager.loadBanner(this, (RelativeLayout) findViewById(R.id.ad_container), container, "HomeBanner");

        // Only builds the first hint. onResume shows it when no passcode exists yet.
        showHintSheet(getString(R.string.exittimepass), getString(R.string.timepasshintdata), "");
    }

    /**
     * Releases the sound pool and camera so the hardware is freed for other apps. Camera errors
     * during release are ignored so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.stop(soundStreamId);
            soundPool.release();
        }
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            System.gc();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Stops the update loop first so no further posts touch views while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseClock();
        // Turns a null password into "" before saving, so the stored string is never null.
        if (isBlank(savedPassword)) {
            savedPassword = "";
        }
        // Persists alarm state and all lockout counters together in the "alarm" file. onResume
        // reads them back, so a lockout survives leaving the screen.
        getSharedPreferences("alarm", MODE_PRIVATE).edit().putBoolean("alarmState", alarmEnabled).putFloat("alarmCurrentValue", alarmPosition).putInt("passwordFailCount", failedPasswordCount).putInt("passwordAttemptCount4Delay", delayAttemptCount).putLong("passwordAttemptDate4Delay", lockoutUntil).commit();
        saveStoredPassword((TimeLockApplication) getApplication(), savedPassword);
        dragging = false;
        setSeparatorBlinking(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Captures are counted again from zero after every resume, before the application state is
        // cleared and reset.
        captureCount = 0;
        ((TimeLockApplication) getApplication()).clearState();
        ((TimeLockApplication) getApplication()).reset();
        // The loop starts with a wall-clock request. restoreAlarmState then sets the request that
        // applies from the next post onward.
        resumeClock();
        alarmEnabled = getSharedPreferences("alarm", MODE_PRIVATE).getBoolean("alarmState", false);
        alarmPosition = getSharedPreferences("alarm", MODE_PRIVATE).getFloat("alarmCurrentValue", 0);
        restoreAlarmState();
        // Re-sends the alarm to AlarmService on every resume, as CREATE when enabled and CANCEL
        // otherwise.
        updateAlarmSchedule();

        savedPassword = getSharedPreferences("passcode", MODE_PRIVATE).getString("storedPassword", "");
        failedPasswordCount = getSharedPreferences("alarm", MODE_PRIVATE).getInt("passwordFailCount", 0);
        delayAttemptCount = getSharedPreferences("alarm", MODE_PRIVATE).getInt("passwordAttemptCount4Delay", 0);
        lockoutUntil = getSharedPreferences("alarm", MODE_PRIVATE).getLong("passwordAttemptDate4Delay", 0);
        TimeLockApplication application = ((TimeLockApplication) getApplication());
        // No stored passcode means enrollment: hands go to 0:00, the dial becomes touchable and
        // the hint is shown.
        if (isBlank(savedPassword)) {
            pendingPassword = null;
            savedPassword = null;
            beginTimeSetting();
            startHintAnimation();
        } else {
            // With a passcode present, pendingPassword is set equal to it so verifyPasscode skips
            // both enrollment branches and compares directly.
            pendingPassword = savedPassword;
            setSeparatorBlinking(true);
            // A lockout still running from before the pause brings the countdown overlay straight
            // back.
            if (System.currentTimeMillis() < lockoutUntil) {
                setHackerBlockActive(true);
            }
        }
        tickEnabled = application.isSoundIndicatorActive();
    }

    /**
     * The result depends only on alarmPosition. For example, 37 gives 7:24 today. If that has
     * passed, 19:24 today is tried. If that has passed too, it returns 7:24 plus 86,400,000 ms,
     * the same time tomorrow.
     */
    private long nextAlarmTimeMillis(int selectedHour) {
        selectedHour = (int) (Math.floor(alarmPosition / 5));
        int minute = (int) (alarmPosition % 5) * 12;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.HOUR_OF_DAY, selectedHour);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (cal.getTimeInMillis() < System.currentTimeMillis()) {
            cal.set(Calendar.HOUR_OF_DAY, selectedHour + 12);
            if (cal.getTimeInMillis() < System.currentTimeMillis()) {
                cal.set(Calendar.HOUR_OF_DAY, selectedHour);
                return cal.getTimeInMillis() + 86400000L;
            }
        }
        return cal.getTimeInMillis();
    }

    /**
     * Handles a rejected entry. While a lockout is running it only shows the overlay and leaves
     * setting mode. Otherwise it plays the error sound if allowed and adds one to both counters
     * before choosing a response.
     */
    private void onWrongPassword() {
        if (System.currentTimeMillis() < lockoutUntil) {
            Log.d("meobudebug", "shouldn't here!!!");
            updateHackerBlock(true);
            endDrag();
        } else {
            if (prefs.getBoolean("playsound", true)) {
                playRawSound(R.raw.wrongpass);
            }
            failedPasswordCount += 1;
            delayAttemptCount += 1;
            // At 5 or more failures, and only when the first feature flag and self-destruction are
            // both active, it wipes data. The password is cleared, so the next resume starts
            // enrollment, and ClearDataTask empties the stores in the background.
            if (failedPasswordCount >= 5 && (((TimeLockApplication) getApplication()).hasConfigFlag(FeatureFlags.keys[0])) && (((TimeLockApplication) getApplication()).isSelfDestructionActive())) {
                setPendingRequest(ClockRequest.RequestZeroTimeAnimation.ordinal());
                new AlertDialog.Builder(this).setTitle(R.string.clock_password_destruction_title).setMessage(R.string.clock_password_destruction).setNeutralButton(R.string.btn_ok1, new ClockActivity.DialogDismissListener()).create().show();
                failedPasswordCount = 0;
                savedPassword = "";
                pendingPassword = "";
                saveStoredPassword((TimeLockApplication) getApplication(), savedPassword);
                runTask(new ClearDataTask());
                return;
            } else if (delayAttemptCount >= 3) {
                int seconds;
                switch (delayAttemptCount) {
                    case 3:
                        seconds = 60;
                        break;
                    case 4:
                        seconds = 120;
                        break;
                    case 5:
                        seconds = 240;
                        break;
                    default:
                        seconds = 600;
                        break;
                }
                lockoutUntil = System.currentTimeMillis() + seconds * 1000L;
                new AlertDialog.Builder(this).setTitle(R.string.clock_password_hacker_protection_title).setMessage(String.format(getString(R.string.clock_password_hacker_protection), Integer.valueOf(seconds))).setNeutralButton(R.string.btn_ok1, null).create().show();
                updateHackerBlock(true);
                endDrag();
            } else {
                // Below the lockout threshold the user may retry at once. startSelfieCapture fires
                // only on the attempt matching maxCaptures.
                Toast.makeText(this, R.string.clock_password_fail, Toast.LENGTH_SHORT).show();
                startSelfieCapture();
                setPendingRequest(ClockRequest.RequestZeroTimeAnimation.ordinal());
            }
            onLockStateChanged();
        }
    }

    /**
     * Sends an absolute epoch-millisecond time to AlarmService. Any value of 0 or less becomes a
     * CANCEL request instead.
     */
    private void scheduleAlarm(long offset) {
        Intent intent = new Intent(this, AlarmService.class);
        if (offset <= 0) {
            intent.setAction("CANCEL");
        } else {
            intent.setAction("CREATE");
        }
        intent.putExtra("notificationDate", offset);
        startService(intent);
    }

    private void updateHackerBlock(boolean state) {
        if (state != hackerBlockActive) {
            setHackerBlockActive(state);
        }
    }

    /**
     * The cast value passed on is not used by nextAlarmTimeMillis, which reads alarmPosition
     * itself.
     */
    private void updateAlarmSchedule() {
        if (alarmEnabled) {
            scheduleAlarm(nextAlarmTimeMillis((int) alarmPosition));
        } else {
            scheduleAlarm(0);
        }
    }

    /**
     * Continues the update loop without animating. moveToTimeState and setClockTime call it when
     * the target equals what is shown, since no animation end would otherwise repost.
     */
    void refreshClock() {
        postClockUpdate();
    }

    /**
     * Re-applies the alarm or wall-clock mode from the restored alarmEnabled. It mirrors endDrag's
     * two branches, but also hides the alarm hand when disabled.
     */
    private void restoreAlarmState() {
        if (alarmEnabled) {
            findViewById(R.id.clockBaseView).setOnTouchListener(this.touchListener);
            setSecondHandVisible(false);
            setAlarmIndicator(true);
            savedAlarmPosition = alarmPosition;
            setPendingRequest(ClockRequest.RequestCurrentAlarmTouchUp.ordinal());
        } else {
            findViewById(R.id.clockBaseView).setOnTouchListener(null);
            setAlarmIndicator(false);
            setSecondHandVisible(true);
            setPendingRequest(ClockRequest.RequestUpdateTime.ordinal());
        }
    }

    /**
     * Opens MainActivity whether or not the ad succeeded. It passes the verified hand values as
     * the cached passcode, then finishes this screen.
     */
    private void showFullAdAndOpenMain() {
        adManager.showFullOnOtherScreen(this, "ClockFull", new AdCallback() {
            @Override
            public void onResult(boolean success) {
                Intent intent = new Intent(ClockActivity.this, MainActivity.class);
                intent.putExtra("intent_cache_passcode1", savedHour);
                intent.putExtra("intent_cache_passcode2", savedMinute);
                startActivity(intent);
                if (prefs.getBoolean("playsound", true)) {
                    playRawSound(R.raw.open);
                }
                finish();
            }
        });
    }

    /**
     * Passes the hour and minute stored at enrollment (default 0) to ResetActivity and finishes
     * this screen. The sound plays after finish is requested, while the pool still exists.
     */
    private void openResetScreen() {
        Intent intent = new Intent(this, ResetActivity.class);
        intent.putExtra("intent_cache_passcode1", prefs.getInt("hour", 0));
        intent.putExtra("intent_cache_passcode2", prefs.getInt("minute", 0));
        startActivity(intent);
        finish();
        if (prefs.getBoolean("playsound", true)) {
            playRawSound(R.raw.open);
        }
    }

    /**
     * Sets passcodeStage from the current hand positions, truncated to whole numbers. During a
     * lockout it is set to -1 without reading the hands.
     */
    protected void verifyPasscode() {
        if (System.currentTimeMillis() < lockoutUntil) {
            passcodeStage = -1;
        } else {
            savedHour = (int) getClockTimeHolder().hour;
            savedMinute = (int) getClockTimeHolder().minute;
            // 10:10 is refused as a new passcode until one has been confirmed, because 10:10 with
            // a wrong entry later means "go to reset". In that case passcodeStage keeps its
            // previous value.
            if ((savedHour == 10) && (savedMinute == 10) && !prefs.getBoolean("isTimesetfirst", false)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.do_not_set_10_10), Toast.LENGTH_LONG).show();
            } else {
                String passcode = hashPasscode((int) getClockTimeHolder().hour, (int) getClockTimeHolder().minute);
                hashPasscode(passcodeHour, passcodeMinute);
                // First enrollment entry: the hash is remembered and the hint is shown again to
                // ask for confirmation.
                if (isBlank(pendingPassword)) {
                    pendingPassword = passcode;
                    passcodeStage = 0;
                    startHintAnimation();
                } else if (isBlank(savedPassword)) {
                    // Second entry must hash the same as the first. On a match the passcode is
                    // confirmed, passed to the application, and hour, minute and the
                    // "isTimesetfirst" flag are committed. On a mismatch enrollment restarts from
                    // the first entry.
                    if (passcode.equals(pendingPassword)) {
                        Toast.makeText(this, R.string.clock_password_success, Toast.LENGTH_SHORT).show();
                        savedPassword = passcode;
                        passcodeStage = 1;
                        ((TimeLockApplication) getApplication()).setLock(savedHour, savedMinute, savedPassword);
                        prefsEditor.putInt("hour", savedHour);
                        prefsEditor.putInt("minute", savedMinute);
                        prefsEditor.putBoolean("isTimesetfirst", true);
                        prefsEditor.commit();
                    } else {
                        pendingPassword = null;
                        Toast.makeText(this, R.string.clock_password_retry, Toast.LENGTH_SHORT).show();
                        passcodeStage = 0;
                    }
                } else if (passcode.equals(savedPassword)) {
                    passcodeStage = 1;
                    passwordMatched = true;
                    ((TimeLockApplication) getApplication()).setLock(savedHour, savedMinute, savedPassword);
                } else if ((savedHour == 10) && (savedMinute == 10)) {
                    passcodeStage = -2;
                } else {
                    passcodeStage = -1;
                }
            }
        }
    }

    /**
     * Stops the previous stream and loads the resource again on every call. Playback starts only
     * in SoundLoadListener once loading completes.
     */
    public void playRawSound(int soundResId) {
        soundPool.autoPause();
        soundPool.stop(soundStreamId);
        soundId = soundPool.load(this, soundResId, 1);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
    }

    void setDigitImage(ImageView target, int digit) {
        target.setImageDrawable(getDigitDrawables()[digit]);
    }

    /**
     * Redraws only the digits that changed since the last call.
     */
    void updateDigits(int hourTens, int hourOnes, int minuteTens, int minuteOnes) {
        boolean changed = false;
        if (hourTens != prevHourTens) {
            setDigitImage((ImageView) findViewById(R.id.clockHour0), hourTens);
            prevHourTens = hourTens;
            changed = true;
        }

        if (hourOnes != prevHourOnes) {
            setDigitImage((ImageView) findViewById(R.id.clockHour1), hourOnes);
            prevHourOnes = hourOnes;
            changed = true;
        }

        if (minuteTens != prevMinuteTens) {
            setDigitImage((ImageView) findViewById(R.id.clockMinute0), minuteTens);
            prevMinuteTens = minuteTens;
            changed = true;
        }
        if (minuteOnes != prevMinuteOnes) {
            setDigitImage((ImageView) findViewById(R.id.clockMinute1), minuteOnes);
            prevMinuteOnes = minuteOnes;
            changed = true;
        }

        // Ticks only while a hand is being dragged, the application has sound indication on, and
        // the "playsound" preference allows it.
        if (changed && tickEnabled && (dragging) && (pendingRequest == ClockRequest.RequestCurrentTimeMoving.ordinal())) {
            if (prefs.getBoolean("playsound", true)) {
                playRawSound(R.raw.click);
            }
        }
    }

    /**
     * Opens the camera and preview only on the attempt where captureCount reaches maxCaptures. The
     * picture is taken one second later through autofocus, AutoFocusListener and
     * PictureSaveListener.
     */
    public void startSelfieCapture() {
        this.captureCount++;
        if (this.captureCount == this.maxCaptures) {
            if (prefs.getBoolean("isSelfie", true)) {
                try {
                    FrameLayout layout = (FrameLayout) findViewById(R.id.flMain);
                    View inflated = ((ViewStub) findViewById(R.id.viewStub1)).inflate();
                    this.cameraPreview = new CameraPreview(this, (SurfaceView) inflated.findViewById(R.id.KutCameraFragment));
                    layout.addView(this.cameraPreview);
                    this.cameraPreview.setKeepScreenOn(true);
                    if (this.camera == null) {
                        int index = 0;
                        // Index 1 is chosen whenever the device has two or more cameras, otherwise
                        // index 0.
                        if (Camera.getNumberOfCameras() < 2) {
                            index = 0;
                        } else {
                            index = 1;
                        }
                        this.camera = Camera.open(index);
                        Camera.CameraInfo ci = new Camera.CameraInfo();
                        Camera.getCameraInfo(index, ci);
                        // Subtracts the configuration orientation constant (1 for portrait, 2 for
                        // landscape) and adds 1 after wrapping. A 270 sensor in portrait gives
                        // (269 + 360) % 360 + 1 = 270.
                        this.cameraRotation = ci.orientation - getResources().getConfiguration().orientation;
                        this.cameraRotation = ((this.cameraRotation + 360) % 360) + 1;
                        this.camera.startPreview();
                        this.camera.setErrorCallback(new CameraErrorListener(index));
                    }
                    if (this.camera != null) {
                        this.cameraPreview.setCamera(this.camera);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The one-second delay gives the preview time to start before focusing.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // Mutes the system stream only when isMuted is false. onSaveDone
                            // unmutes under the same condition.
                            if (!isMuted) {
                                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, true);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            triggerAutoFocus();
                        } catch (Exception e) {
                        }
                    }
                }, 1000L);
            }
        }
    }

    /**
     * Requires camera to be open. Callers wrap this in try, so a null camera is ignored.
     */
    public void triggerAutoFocus() {
        this.camera.autoFocus(this.autoFocusListener);
    }

    /**
     * Up to 6 simultaneous streams, tagged as game sonification audio.
     */
    protected void initSoundPool() {
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .setMaxStreams(6).build();
    }

    /**
     * Loads the ten digit drawables once and reuses them for every redraw.
     */
    Drawable[] getDigitDrawables() {
        if (this.digitDrawableCache == null) {
            this.digitDrawableCache = new Drawable[digitDrawableIds.length];
            for (int index = 0; index < this.digitDrawableIds.length; index++) {
                this.digitDrawableCache[index] = getResources().getDrawable(digitDrawableIds[index]);
            }
        }
        return this.digitDrawableCache;
    }

    void applySeparatorBlinkState(boolean blinking) {
        applySeparatorBlink(blinking);
    }

    protected void onMainRequested() {
        showFullAdAndOpenMain();
    }

    /**
     * Makes the separator fade fully out and back every 400 ms, repeating until cleared.
     */
    void applySeparatorBlink(boolean blinking) {
        if (blinking) {
            Animation blinkAnimation = new AlphaAnimation(1, 0);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            blinkAnimation.setRepeatCount(Animation.INFINITE);
            blinkAnimation.setDuration(400);
            findViewById(R.id.clockSeparator).startAnimation(blinkAnimation);
        } else {
            findViewById(R.id.clockSeparator).clearAnimation();
        }
    }

    void animateSecondHand(float position, float position2) {
        animateSecondHandTo(position, position2);
    }

    /**
     * Draws the alarm hand at position. A non-negative alarmValue animates from that old value and
     * reschedules the alarm. An unchanged position just keeps the loop going. Otherwise the hand
     * jumps with no duration.
     */
    void setClockTime(float position, float alarmValue) {
        if (alarmValue >= 0) {
            animateSecondHand(position, alarmValue);
            alarmPosition = position;
            updateAlarmSchedule();
        } else if (alarmPosition == position) {
            refreshClock();
        } else {
            animateSecondHand(position, -1);
            alarmPosition = position;
        }
        // Also shows the alarm time in the digits using the same rule as nextAlarmTimeMillis: 37
        // becomes hour 7, minute 24.
        position = Math.round(position);
        this.getDragTimeHolder().isAm = true;
        this.getDragTimeHolder().hour = (float) (Math.floor(position / 5));
        this.getDragTimeHolder().minute = (position % 5) * 12;
        showTimeState(this.getDragTimeHolder());
    }

    /**
     * Converts 0..11 hours plus the AM flag to 24-hour display. PM 3 shows 15, and an AM value
     * rounding to 12 shows 00. Minute 60 wraps to 00. Each number is split into tens and ones.
     */
    void showTimeState(TimeState state) {
        int displayHour = Math.round(state.hour) + (state.isAm ? 0 : 12);
        if (state.isAm && displayHour > 11) {
            displayHour -= 12;
        }
        int displayMinute = Math.round(state.minute);
        if (displayMinute > 59) {
            displayMinute -= 60;
        }
        int hourTens = displayHour / 10;
        int hourOnes = displayHour % 10;

        int minuteTens = displayMinute / 10;
        int minuteOnes = displayMinute % 10;
        updateDigits(hourTens, hourOnes, minuteTens, minuteOnes);
    }

    /**
     * A null target does nothing, so no animation starts and the loop does not repost.
     */
    void applyTimeChange(TimeState target, TimeState current) {
        if (target != null) {
            animateHandsTo(current, target);
            showTimeState(target);
        }
    }

    void animateHandsTo(TimeState from, TimeState to) {
        animateHands(from, to);
    }

    /**
     * Animates to target only when something differs, then records target as the clock holder's
     * state. When nothing changes it posts the next loop run directly, because no animation end
     * would.
     */
    void moveToTimeState(TimeState target, TimeState current) {
        if (target != null) {
            if (current == null) {
                if (getClockTimeHolder().sameAs(target)) {
                    refreshClock();
                    return;
                }

                applyTimeChange(target, null);
                getClockTimeHolder().copyFrom(target);
            } else if (getClockTimeHolder().sameAs(target) && target.sameAs(current)) {
                refreshClock();
            } else {
                applyTimeChange(target, current);
                getClockTimeHolder().copyFrom(target);
            }
        }
    }

    private void animateSecondHandTo(float minute, float previousValue) {
        animateSecondHandAngle(minute, previousValue);
    }

    /**
     * Animates the alarm hand from the old value in 300 ms. Without one, start equals end with
     * zero duration, which places the hand instantly. The end listener continues the loop either
     * way.
     */
    private void animateSecondHandAngle(float minute, float previousValue) {
        float targetAngle = ClockMath.minuteToAngle(minute) + 90.0F;
        float fromAngle;
        int duration;
        if (previousValue >= 0) {
            fromAngle = (ClockMath.minuteToAngle(previousValue) + 90.0F);
            duration = 300;
        } else {
            duration = 0;
            fromAngle = targetAngle;
        }

        Animation alarmAnimation = createShortestRotation(fromAngle, targetAngle, getCenterX(), getCenterYValue(), duration);
        alarmAnimation.setAnimationListener(animationEndListener);
        findViewById(R.id.clockAlarmView).startAnimation(alarmAnimation);
    }

    /**
     * Target angles come from ClockMath. In continuous mode the minute hand includes seconds and
     * the hour hand includes minutes, so hands move smoothly between marks.
     */
    void animateHands(TimeState from, TimeState to) {
        if (to != null) {
            float secondAngle = ClockMath.secondToAngle(to.second) + 90.0F;
            float minuteAngle = ClockMath.minuteToAngle(to.minute) + 90.0F;
            float hourAngle = ClockMath.hourToAngle(to.hour) + 90.0F;
            if (to.isContinuous) {
                minuteAngle = ClockMath.minuteSecondToAngle(to.minute, to.second) + 90.0F;
                hourAngle = ClockMath.hourMinuteToAngle(to.hour, to.minute) + 90.0F;
            }

            int duration = 0;
            float currentSecondAngle = secondAngle;
            float currentMinuteAngle = minuteAngle;
            float currentHourAngle = hourAngle;
            // Start angles are computed inline at 6° per second or minute and 30° per hour. When
            // from is null or equal to the target, start equals end and the duration stays 0.
            if (from != null && !from.sameAs(to)) {
                currentSecondAngle = (from.second * 6.0F + 90.0F);
                currentMinuteAngle = (from.minute * 6.0F + 90.0F);
                currentHourAngle = (from.hour * 5.0F * 6.0F + 90.0F);
                if (from.isContinuous) {
                    currentMinuteAngle += (from.second / 60.0F) * 6.0F;
                    currentHourAngle += (from.minute / 60.0F * 5.0F * 6.0F);
                }

                duration = 300;
            }

            Animation secondHandAnimation = createShortestRotation(currentSecondAngle, secondAngle, getCenterX(), getCenterYValue(), duration);
            Animation minuteHandAnimation = createShortestRotation(currentMinuteAngle, minuteAngle, getCenterX(), getCenterYValue(), duration);
            Animation hourHandAnimation = createShortestRotation(currentHourAngle, hourAngle, getCenterX(), getCenterYValue(), duration);
            // Only the hour hand gets the listener, so each cycle reposts the loop exactly once.
            hourHandAnimation.setAnimationListener(animationEndListener);
            View secondHandView = findViewById(R.id.clockSecondView);
            // A hidden second hand is not animated, keeping it from being redrawn during passcode
            // entry.
            if (secondHandView.getVisibility() != View.GONE) {
                secondHandView.startAnimation(secondHandAnimation);
            }

            findViewById(R.id.clockMinuteView).startAnimation(minuteHandAnimation);
            findViewById(R.id.clockHourView).startAnimation(hourHandAnimation);
        }
    }

    private void setSecondHandVisible(boolean visible) {
        setViewVisible(visible, findViewById(R.id.clockSecondView));
    }

    private void setViewVisible(boolean visible, View target) {
        applyViewVisible(visible, target);
    }

    private void applyViewVisible(boolean visible, View target) {
        setViewVisibility(visible, target);
    }

    /**
     * Hiding also clears any running animation, because a fill-after animation would otherwise
     * keep drawing the view.
     */
    private void setViewVisibility(boolean visible, View target) {
        if (visible) {
            target.setVisibility(View.VISIBLE);
        } else {
            target.clearAnimation();
            target.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the start back a full turn only when it lies more than 180° past the target. From 350
     * to 10 becomes -10 to 10, a 20° turn.
     */
    private Animation createShortestRotation(float from, float to, float pivotX, float pivotY, int duration) {
        if (from - to > (to + 360) - from) {
            from -= 360;
        }
        return createRotateAnimation(from, to, pivotX, pivotY, duration);
    }

    /**
     * fillAfter keeps the hand at its end angle after the animation finishes, since the view
     * itself is never rotated.
     */
    private Animation createRotateAnimation(float from, float to, float pivotX, float pivotY, int duration) {
        Animation animation = new RotateAnimation(from, to, pivotX, pivotY);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Stored as ordinals in pendingRequest and decoded by values()[index], so reordering these
     * constants changes the meaning of saved ints. Nothing has no case in the runnable, so the
     * loop stops there.
     */
    enum ClockRequest {
        Nothing,
        RequestUpdateTime,
        RequestZeroTimeAnimation,
        RequestCurrentTimeMoving,
        RequestCurrentTimeTouchUp,
        RequestCurrentAlarmMoving,
        RequestCurrentAlarmTouchUp,
        Finish,
        RESET,
    }

    /**
     * Hour is 0..11 as from Calendar.HOUR, and isAm tracks the half of the day. isContinuous tells
     * animateHands to add fractional progress from the smaller unit.
     */
    static class TimeState {
        public float hour;
        public float minute;
        public float second;
        public boolean isAm;
        public boolean isContinuous;

        /**
         * Exact float comparison. After rounding in the touch-up request, equal times compare
         * equal.
         */
        boolean sameAs(TimeState other) {
            return (this.hour == other.hour) && (this.minute == other.minute) && (this.second == other.second) && (this.isAm == other.isAm) && (this.isContinuous == other.isContinuous);
        }

        void loadFromCalendar(Calendar cal, boolean continuous) {
            this.hour = cal.get(Calendar.HOUR);
            this.minute = cal.get(Calendar.MINUTE);
            this.second = cal.get(Calendar.SECOND);
            this.isAm = cal.get(Calendar.AM_PM) == 0;
            this.isContinuous = continuous;
        }

        void copyFrom(TimeState other) {
            this.hour = other.hour;
            this.minute = other.minute;
            this.second = other.second;
            this.isAm = other.isAm;
            this.isContinuous = other.isContinuous;
        }
    }

    /**
     * Plays the most recently loaded sound once at the stored volume and keeps its stream id so
     * the next playRawSound can stop it.
     */
    class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
        final ClockActivity owner;

        SoundLoadListener(ClockActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            ClockActivity activity = this.owner;
            activity.soundStreamId = activity.soundPool.play(activity.soundId, activity.volume, activity.volume, 1, 0, 1.0f);
        }
    }

    class ShutterListener implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
        }
    }

    /**
     * On a camera error it releases the field's camera and reopens the same index.
     */
    class CameraErrorListener implements Camera.ErrorCallback {
        private final int cameraId;

        CameraErrorListener(int cameraId) {
            this.cameraId = cameraId;
        }

        public void onError(final int error, final Camera mCamera) {
            camera.release();
            camera = Camera.open(cameraId);
        }
    }

    /**
     * Takes the picture whether or not focusing succeeded. Errors are swallowed so a failed
     * capture does not disturb the lock screen.
     */
    class AutoFocusListener implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                camera.takePicture(shutterListener, null, pictureListener);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Body is empty because the dialog's button already dismisses it.
     */
    class DialogDismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
    }

    class CenterButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            toggleDragState();
        }
    }

    /**
     * Each finished hand animation posts the next update run, which keeps the clock loop going.
     */
    class HandAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            refreshClock();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Hands the JPEG bytes to a background task so file writing and bitmap work stay off the UI
     * thread.
     */
    class PictureSaveListener implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            new SaveImageTask(data).execute();
        }

        class SaveImageTask extends AsyncTask<Void, Void, Void> {
            private final byte[] photoBytes;

            SaveImageTask(byte[] photoBytes) {
                this.photoBytes = photoBytes;
            }

            /**
             * Writes the raw picture, then re-decodes it scaled to the screen, rotates it and
             * overwrites the same file. Finally it records the file through PhotoSaver with a
             * source label. Every catch branch retries the scaled, rotated write and record in its
             * own way.
             */
            protected Void saveImage(Void... voids) {
                String source = "Bluetooth";
                File dir = new File(selfieDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The name has one-second resolution, so two captures in the same second share a
                // path and the later one replaces the earlier.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
                String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
                String selfiePath = selfieDir + currentDateTimeString + ".jpg";
                FileOutputStream fos = null;
                BitmapFactory.Options options;
                Bitmap bitmap;
                PhotoSaver photoSaver;

                try {
                    fos = new FileOutputStream(selfiePath);
                    try {
                        fos.write(photoBytes);
                        fos.close();
                        fos.flush();

                        // Re-encode the picture scaled to the screen and rotated to the camera orientation.
                        options = new BitmapFactory.Options();
                        // The first decode reads only the dimensions. inSampleSize is then chosen
                        // to fit the screen width and 100 px less than the height before the real
                        // decode.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, options);
                        options.inSampleSize = AppUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
                        options.inJustDecodeBounds = false;
                        options.inPurgeable = true;
                        options.inInputShareable = true;

                        bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, options);
                        try {
                            // If rotation throws, the unrotated bitmap is written instead.
                            bitmap = rotateBitmap(bitmap, cameraRotation);
                        } catch (Exception e) {
                        }
                        try {
                            FileOutputStream rotatedOut = new FileOutputStream(selfiePath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, rotatedOut);
                            rotatedOut.close();
                            rotatedOut.flush();
                            photoSaver = new PhotoSaver(getApplicationContext());
                            // Label choice: "Wifi" when wifiLock. When neither flag is set, it
                            // uses the installing app's label, or the app name if that lookup
                            // fails. With only btLock it stays "Bluetooth".
                            if (wifiLock)
                                source = "Wifi";
                            else if (!btLock) {
                                PackageManager pm = getPackageManager();
                                String installerPackage = pm.getInstallerPackageName(getPackageName());
                                try {
                                    source = pm.getApplicationInfo(installerPackage, 0).loadLabel(getPackageManager()) + "";
                                } catch (Exception e) {
                                    source = getResources().getString(R.string.app_name);
                                }
                            }
                            photoSaver.save(selfiePath, currentDateTimeString, source);
                            // Flags that a new capture exists for other screens to pick up.
                            prefsEditor.putBoolean("isNew", true);
                            prefsEditor.commit();

                            bitmap.recycle();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (FileNotFoundException saveError) {
                        saveError.printStackTrace();
                        options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, options);
                        options.inSampleSize = AppUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
                        options.inJustDecodeBounds = false;
                        options.inPurgeable = true;
                        options.inInputShareable = true;

                        bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, options);
                        bitmap = rotateBitmap(bitmap, cameraRotation);
                        fos = new FileOutputStream(selfiePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.close();
                        fos.flush();

                        photoSaver = new PhotoSaver(getApplicationContext());
                        // In this branch a non-Wi-Fi, non-Bluetooth lock is labelled "Bluetooth".
                        // With btLock it uses the installer label, falling back to "app lock".
                        if (wifiLock)
                            source = "Wifi";
                        else if (!btLock)
                            source = "Bluetooth";
                        else {
                            source = "app lock";
                            PackageManager pm = getPackageManager();
                            String installerPackage = pm.getInstallerPackageName(getPackageName());
                            try {
                                source = pm.getApplicationInfo(installerPackage, 0).loadLabel(getPackageManager()) + "";
                            } catch (final PackageManager.NameNotFoundException e) {
                            }
                        }
                        photoSaver.save(selfiePath, currentDateTimeString, source);
                        prefsEditor.putBoolean("isNew", true);
                        prefsEditor.commit();

                        bitmap.recycle();
                    } catch (IOException saveError) {
                        saveError.printStackTrace();
                        options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, options);
                        options.inSampleSize = AppUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
                        options.inJustDecodeBounds = false;
                        options.inPurgeable = true;
                        options.inInputShareable = true;

                        bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, options);
                        bitmap = rotateBitmap(bitmap, cameraRotation);
                        fos = new FileOutputStream(selfiePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.close();
                        fos.flush();
                        photoSaver = new PhotoSaver(getApplicationContext());
                        // Here btLock gives "Bluetooth". Otherwise it uses the installer label,
                        // falling back to the app name.
                        if (wifiLock)
                            source = "Wifi";
                        else if (btLock)
                            source = "Bluetooth";
                        else {
                            PackageManager pm = getPackageManager();
                            String installerPackage = pm.getInstallerPackageName(getPackageName());
                            try {
                                source = pm.getApplicationInfo(installerPackage, 0).loadLabel(getPackageManager()) + "";
                            } catch (final PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                source = getResources().getString(R.string.app_name);
                            }
                        }
                        photoSaver.save(selfiePath, currentDateTimeString, source);
                        prefsEditor.putBoolean("isNew", true);
                        prefsEditor.commit();

                        bitmap.recycle();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, options);
                    options.inSampleSize = AppUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;

                    bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, options);
                    bitmap = rotateBitmap(bitmap, cameraRotation);
                    try {
                        fos = new FileOutputStream(selfiePath);
                    } catch (FileNotFoundException openError) {
                        openError.printStackTrace();
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    try {
                        fos.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }

                    try {
                        fos.flush();
                    } catch (IOException flushError) {
                        flushError.printStackTrace();
                    }
                    photoSaver = new PhotoSaver(getApplicationContext());
                    // With btLock this branch uses the installer label or the app name. Otherwise
                    // the label keeps its "Bluetooth" initial value.
                    if (wifiLock)
                        source = "Wifi";
                    else if (btLock) {
                        PackageManager pm = getPackageManager();
                        String installerPackage = pm.getInstallerPackageName(getPackageName());
                        try {
                            source = pm.getApplicationInfo(installerPackage, 0).loadLabel(getPackageManager()) + "";
                        } catch (final PackageManager.NameNotFoundException nameNotFound) {
                            nameNotFound.printStackTrace();
                            source = getResources().getString(R.string.app_name);
                        }
                    }
                    photoSaver.save(selfiePath, currentDateTimeString, source);
                    prefsEditor.putBoolean("isNew", true);
                    prefsEditor.commit();

                    bitmap.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                    options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, options);
                    options.inSampleSize = AppUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;

                    bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, options);
                    bitmap = rotateBitmap(bitmap, cameraRotation);
                    try {
                        fos = new FileOutputStream(selfiePath);
                    } catch (FileNotFoundException openError) {
                        openError.printStackTrace();
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    try {
                        fos.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }

                    try {
                        fos.flush();
                    } catch (IOException flushError) {
                        flushError.printStackTrace();
                    }
                    photoSaver = new PhotoSaver(getApplicationContext());
                    // Same label rule as the main path: Wi-Fi first, installer label when no
                    // Bluetooth lock, else "Bluetooth".
                    if (wifiLock)
                        source = "Wifi";
                    else if (!btLock) {
                        PackageManager pm = getPackageManager();
                        String installerPackage = pm.getInstallerPackageName(getPackageName());
                        try {
                            source = pm.getApplicationInfo(installerPackage, 0).loadLabel(getPackageManager()) + "";
                        } catch (final PackageManager.NameNotFoundException nameNotFound) {
                            nameNotFound.printStackTrace();
                            source = getResources().getString(R.string.app_name);
                        }
                    }
                    photoSaver.save(selfiePath, currentDateTimeString, source);
                    prefsEditor.putBoolean("isNew", true);
                    prefsEditor.commit();

                    bitmap.recycle();
                }

                return null;
            }

            /**
             * Runs on the UI thread after saving and undoes the system-stream mute applied before
             * the capture.
             */
            protected void onSaveDone(Void result) {
                if (!isMuted) {
                    try {
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                return saveImage(voids);
            }

            @Override
            protected void onPostExecute(Void result) {
                onSaveDone(result);
            }
        }
    }

    class ClearDataTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Opens the four stores and hands them to the application's cleanAll, then closes them.
         * Every step has its own try, so one failing store does not stop the others from being
         * opened, wiped or closed.
         */
        protected Integer clearAllData(Void... voids) {
            TimeStore timeStore = null;

            ContentsDataSource dataSource = null;
            try {
                dataSource = new ContentsDataSource(getApplicationContext());
            } catch (Exception ignored) {
            }

            try {
                dataSource.open();
            } catch (Exception ignored) {
            }

            ContentsCleaner cleaner = null;
            try {
                cleaner = new ContentsCleaner(getApplicationContext());
            } catch (Exception ignored) {
            }
            try {
                cleaner.open();
            } catch (Exception ignored) {
            }

            AlarmStore alarmStore = null;
            try {
                alarmStore = new AlarmStore(getApplicationContext());
            } catch (Exception ignored) {
            }
            try {
                alarmStore.open();
            } catch (Exception ignored) {
            }

            try {
                timeStore = new TimeStore(getApplicationContext());
            } catch (Exception ignored) {
            }
            try {
                timeStore.open();
            } catch (Exception ignored) {
            }

            // A store whose construction failed is passed as null.
            try {
                ((TimeLockApplication) getApplication()).cleanAll(dataSource, cleaner, alarmStore, timeStore);
            } catch (Exception ignored) {
            }

            try {
                dataSource.close();
            } catch (Exception ignored) {
            }
            try {
                cleaner.close();
            } catch (Exception ignored) {
            }
            try {
                alarmStore.close();
            } catch (Exception ignored) {
            }
            try {
                timeStore.close();
            } catch (Exception ignored) {
            }
            // Always returns 0, and onClearDone ignores it.
            return 0;
        }

        protected void onClearDone(Integer result) {
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return clearAllData(voids);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onClearDone(result);
        }
    }

    /**
     * Turns finger motion on the dial into hand values. It only updates holders and
     * pendingRequest, and the update loop draws them.
     */
    class ClockTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On touch down while setting the passcode, it grabs the hand nearer the finger. If
            // that hand is more than 15° away the gesture is refused. For example, a hand at 5°
            // and a finger at 350° are 15° apart through the +360 term.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                float touchAngle = computeAngle(event.getX() - getCenterX(), event.getY() - getCenterX());
                touchStartAngle = touchAngle;
                if (dragging) {
                    float hourAngle = ClockMath.hourToAngle(getClockTimeHolder().hour);
                    float minuteAngle = ClockMath.minuteToAngle(getClockTimeHolder().minute);
                    float hourDistance = Math.min(Math.abs(hourAngle - touchAngle), Math.abs(hourAngle - touchAngle + 360));
                    float minuteDistance = Math.min(Math.abs(minuteAngle - touchAngle), Math.abs(minuteAngle - touchAngle + 360));
                    if (hourDistance < minuteDistance) {
                        if (hourDistance > 15) {
                            return false;
                        }
                        hourHandActive = true;
                        angleOffset = hourAngle;
                    } else {
                        if (minuteDistance > 15) {
                            return false;
                        }
                        hourHandActive = false;
                        angleOffset = minuteAngle;
                        // Grabbing the minute hand cancels any scheduled alarm.
                        scheduleAlarm(0);
                    }
                    // Drag values are whole-unit positions, so continuous mode is switched off
                    // before the clock holder is copied into the drag holder.
                    getClockTimeHolder().isContinuous = false;
                    getDragTimeHolder().copyFrom(getClockTimeHolder());
                    setPendingRequest(ClockRequest.RequestCurrentTimeMoving.ordinal());
                    return true;
                }

                // Outside passcode setting, only the alarm hand can be grabbed, within the same
                // 15° rule.
                if (alarmEnabled) {
                    float minuteAngle = ClockMath.minuteToAngle(alarmPosition);
                    float minuteDistance = Math.min(Math.abs(minuteAngle - touchAngle), Math.abs(minuteAngle - touchAngle + 360));
                    if (minuteDistance > 15) {
                        return false;
                    }
                    setSeparatorBlinking(false);
                    angleOffset = minuteAngle;
                    savedAlarmPosition = alarmPosition;
                    setPendingRequest(ClockRequest.RequestCurrentAlarmMoving.ordinal());
                    return true;
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float touchAngle = computeAngle(event.getX() - getCenterX(), event.getY() - getCenterX());
                // The new hand angle is its start angle plus the finger's turn since touch down,
                // wrapped into [0, 360). A hand grabbed at 90° with the finger going from 100° to
                // 130° ends at 120°.
                float computedAngle = touchAngle - touchStartAngle + angleOffset;
                while (computedAngle < 0) {
                    computedAngle += 360.0F;
                }

                while (computedAngle >= 360.0F) {
                    computedAngle -= 360.0F;
                }
                // Moves write only the drag or saved-alarm values. The committed clock holder and
                // alarmPosition change on release.
                if (dragging) {
                    if (hourHandActive) {
                        getDragTimeHolder().hour = ClockMath.degreesToHour(computedAngle);
                    } else {
                        getDragTimeHolder().minute = ClockMath.degreesToMinute(computedAngle);
                    }
                } else if (alarmEnabled) {
                    savedAlarmPosition = ClockMath.degreesToMinute(computedAngle);
                }
                return true;
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                float touchAngle = computeAngle(event.getX() - getCenterX(), event.getY() - getCenterX());
                float computedAngle = touchAngle - touchStartAngle + angleOffset;
                while (computedAngle < 0) {
                    computedAngle += 360.0F;
                }

                while (computedAngle >= 360.0F) {
                    computedAngle -= 360.0F;
                }
                // Release commits the angle to the clock holder and asks the loop to round and
                // settle it.
                if (dragging) {
                    if (hourHandActive) {
                        getClockTimeHolder().hour = ClockMath.degreesToHour(computedAngle);
                    } else {
                        getClockTimeHolder().minute = ClockMath.degreesToMinute(computedAngle);
                    }
                    setPendingRequest(ClockRequest.RequestCurrentTimeTouchUp.ordinal());
                } else if (alarmEnabled) {
                    alarmPosition = ClockMath.degreesToMinute(computedAngle);
                    setPendingRequest(ClockRequest.RequestCurrentAlarmTouchUp.ordinal());
                    setSeparatorBlinking(true);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * The single loop step. It is posted by postClockUpdate with the request captured at post
     * time, and reposted by animation ends or refreshClock.
     */
    class ClockUpdateRunnable implements Runnable {
        int requestIndex;

        public void setRequestIndex(int index) {
            requestIndex = index;
        }

        public void run() {
            // Runs first on every pass, so the lockout countdown updates whatever the request is.
            refreshHackerCountdown();
            switch (ClockRequest.values()[requestIndex]) {
                case RequestUpdateTime: {
                    // Follows the wall clock in continuous mode. If the second has not changed,
                    // moveToTimeState posts again immediately.
                    getWallTimeHolder().loadFromCalendar(Calendar.getInstance(), true);
                    moveToTimeState(getWallTimeHolder(), null);
                    break;
                }
                // Spins hands to 0:00. Once setting mode has ended, a success stage switches the
                // next request to Finish and a -2 stage switches it to RESET, so the new screen
                // opens only after the spin completes.
                case RequestZeroTimeAnimation: {
                    if (!dragging) {
                        if (passcodeStage > 0) {
                            passcodeStage = -1;
                            setPendingRequest(ClockRequest.Finish.ordinal());
                        }

                        if (!dragging) {
                            if (passcodeStage == -2) {
                                passcodeStage = -1;
                                setPendingRequest(ClockRequest.RESET.ordinal());
                            }
                        }
                    }

                    moveToTimeState(getSnapshotHolder(), getClockTimeHolder());
                    break;
                }
                case RequestCurrentTimeMoving: {
                    moveToTimeState(getDragTimeHolder(), null);
                    break;
                }
                // Rounds the released hand to a whole unit and wraps 12 to 0 and 60 to 0. For
                // example, hour 11.6 becomes 12 and then 0. It animates there and then returns to
                // tracking drags from the settled values.
                case RequestCurrentTimeTouchUp: {
                    TimeState state = getDragTimeHolder();
                    state.hour = Math.round(state.hour);
                    if (state.hour > 11) {
                        state.hour = state.hour - 12;
                    }

                    state.minute = Math.round(state.minute);
                    if (state.minute > 59) {
                        state.minute = state.minute - 60;
                    }

                    moveToTimeState(state, getClockTimeHolder());
                    setPendingRequest(ClockRequest.RequestCurrentTimeMoving.ordinal());
                    getDragTimeHolder().copyFrom(getClockTimeHolder());
                    break;
                }
                case RequestCurrentAlarmMoving: {
                    setClockTime(savedAlarmPosition, -1);
                    break;
                }
                // Rounds the released alarm value, wraps 60 to 0, animates from the old position
                // and reschedules the alarm. Then it switches back to following the wall clock.
                case RequestCurrentAlarmTouchUp: {
                    int position = Math.round(savedAlarmPosition);
                    position = position > 59 ? position - 60 : position;
                    setClockTime(position, alarmPosition);
                    setPendingRequest(ClockRequest.RequestUpdateTime.ordinal());
                    break;
                }
                // Reached after a successful entry's zero animation. It shows the full-screen ad
                // and then opens MainActivity.
                case Finish: {
                    onMainRequested();
                    break;
                }
                case RESET: {
                    openResetScreen();
                    break;
                }
            }
        }
    }
}
