/*
 * Full-screen lock screen shown over a protected app, or over a WiFi or Bluetooth toggle when the
 * launching intent sets the wifiLock or btLock extra. Digits tapped on the pad build up pin, four
 * toggle dots mirror its length, and checkPin compares the finished four-digit entry with the
 * stored password. A fingerprint path set up in onWindowFocusChanged reaches the same unlock
 * through FingerprintCallback and startUnlockReveal. Unlocking either removes the current package
 * from MyAppLockService.lockedPackages or switches the radio back on and clears its disabled flag,
 * then finishes. A wrong PIN shakes the dots, and when the failure count reaches the stored limit
 * takeSelfie opens a camera, focuses, captures, and SavePictureTask writes the photo into the
 * private selfieVault folder and registers it with PhotoSaver.
 */
package bravitor.applock;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import krk.timerlock.timervault.R;
import krk.timerlock.timervault.ResetActivity;
import krk.timerlock.timervault.FingerprintHelper;

import ads.AdManager;
import ads.PhotoSaver;

import com.bumptech.glide.Glide;

import com.bumptech.glide.signature.ObjectKey;

import preview.CameraPreview;
import utils.ImageUtils;

/**
 * Targets API 23 because the fingerprint manager, KeyGenParameterSpec and the AndroidKeyStore key
 * setup used below all come from that level.
 */
@TargetApi(Build.VERSION_CODES.M)
public class AppLockActivity extends Activity {

    /**
     * Set once a fingerprint session has been started in onWindowFocusChanged, so later focus
     * gains do not start a second session on the same activity.
     */
    boolean fingerprintStarted = false;
    /**
     * Stays null unless fingerprint unlock is enabled and the cipher initialises; onPause and
     * onResume check for null before touching it.
     */
    FingerprintHelper fingerprintHelper;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    /**
     * Wraps the cipher whose key requires user authentication, so the fingerprint sensor is what
     * makes that cipher usable.
     */
    private FingerprintManager.CryptoObject cryptoObject;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;

    /**
     * Degrees handed to rotateBitmap for every saved selfie; computed in takeSelfie when the
     * camera opens and left at zero if it never opens.
     */
    int cameraRotation;

    /**
     * Screen size in pixels taken in onCreate; SavePictureTask downsamples photos toward the width
     * and the height less 100.
     */
    private int screenWidth, screenHeight;

    /**
     * True from a wrong PIN until the shake animation ends; PinPadClickListener ignores every key
     * while it is set.
     */
    private boolean inputLocked;
    Animation shakeAnimation;
    /**
     * wifiLock and btLock come from intent extras and choose the shown icon and label, the
     * fake-cover name and whether unlocking re-enables a radio.
     */
    boolean wifiLock;
    boolean btLock;
    /**
     * Counts wrong four-digit entries for this activity instance only; takeSelfie compares it with
     * tryLimit, read from "tryCount" with a default of 1.
     */
    private int attemptCount;
    int tryLimit;
    String selfieDir;
    /**
     * Horizontal touch positions within the fake cover's button, recorded by SwipeDismissListener
     * on down and up.
     */
    protected int touchDownX;
    protected int touchUpX;
    /**
     * Zero until ThresholdRunnable measures the button; SwipeDismissListener substitutes 200 while
     * it is still below 50.
     */
    private int swipeThreshold;
    /**
     * prefsEditor is used by loadBanner; the other writes go through editor, and both edit this
     * same preferences file.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    Vibrator vibrator;
    Camera camera;
    CameraPreview cameraPreview;
    LinearLayout dotsLayout;

    RelativeLayout mainLayout;
    ToggleButton pinDot1, pinDot2, pinDot3, pinDot4;

    /**
     * One listener instance serves every key; PinPadClickListener tells keys apart by view id.
     */
    View.OnClickListener pinClickListener = new PinPadClickListener();
    View.OnClickListener forgetClickListener = new ResetClickListener();
    /**
     * Holds one entry per digit, parallel to pin; delete pops the last entry and a wrong PIN
     * clears it.
     */
    ArrayList<String> pinHistory = new ArrayList<String>();
    /**
     * Digits entered so far; checkPin only acts when it holds exactly four characters.
     */
    String pin = "";

    /**
     * Id returned by soundPool.load; playback waits until SoundLoadListener has set soundLoaded.
     */
    int clickSoundId;
    SoundPool soundPool;
    /**
     * Stream of the latest key click, stored only by PinPadClickListener and stopped in onDestroy.
     */
    int lastStreamId;
    /**
     * Click volume as the music stream's current level over its maximum, so it falls between 0 and
     * 1.
     */
    float volume;
    boolean soundLoaded, soundEnabled, vibrateEnabled;
    SharedPreferences.Editor editor;

    AdManager adManager;
    Camera.AutoFocusCallback autoFocusCallback = new AutoFocusCallbackImpl();
    /**
     * Read from "isMute" with default true; only when it is false does the capture path mute and
     * later unmute the system stream.
     */
    boolean muted;

    /**
     * Capture chain: autoFocusCallback calls takePicture with this shutter callback and
     * pictureCallback, which hands the JPEG bytes to SavePictureTask.
     */
    Camera.ShutterCallback shutterCallback = new NoOpShutterCallback();
    Camera.PictureCallback pictureCallback = new PictureHandler(); //save picture

    /**
     * Hides the view with a shrinking circular animation, then closes the lock screen.
     *
     * @param view
     */
    private void revealView(View view) {
        // Worked example on a 1080 by 1920 view: centre x is 540, centre y is 1920 on the bottom
        // edge, and the start radius is 1920, so a circle covering the whole view shrinks to
        // nothing at the bottom middle.
        int cx = view.getWidth() / 2;
        int cy = view.getHeight();
        int finalRadius = Math.max(view.getWidth(), view.getHeight());

        // create the animator for this view (the end radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, finalRadius, 0);
        // The overshoot interpolator makes the radius swing past zero before settling, over half a
        // second.
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(500);

        // make the view visible and start the animation
        view.setVisibility(View.VISIBLE);
        anim.start();

        // End and cancel run the same unlock, so a cancelled animation still closes the lock
        // screen.
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mainLayout.setVisibility(View.GONE);
                // Only app locks remove the current package from the shared collection; the null
                // checks cover the case where the service's static fields were never set.
                if (!wifiLock && !btLock && MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null) {
                    MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
                }
                finish();
                // No close animation is requested because the reveal has already hidden the
                // content.
                AppLockActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mainLayout.setVisibility(View.GONE);
                if (!wifiLock && !btLock && MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null) {
                    MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
                }
                finish();
                AppLockActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Runs after every pad tap, delete included, giving a 40 ms buzz when vibration is enabled;
     * the check itself only happens once four digits are present.
     */
    private void checkPin() {
        if (vibrateEnabled) {
            vibrator.vibrate(40);
        }
        if (pin.length() == 4) { //If pin length is 4, test for correct pin
            // Compares the entry with the "password" preference; the given default is used only
            // when no password has been saved.
            if (pin.equals(prefs.getString("password", "176"))) { //Valid pin? Unlocking...
                try {
                    // Radio unlocks clear the matching disabled flag and switch the radio on; any
                    // exception only shows a toast, and unlocking goes on.
                    if (wifiLock) {
                        editor.putBoolean("wifiDisabled", false);
                        editor.commit();
                        WifiManager wmgr = (WifiManager) getSystemService(WIFI_SERVICE);
                        wmgr.setWifiEnabled(true);
                    } else if (btLock) {
                        editor.putBoolean("btDisabled", false);
                        editor.commit();
                        BluetoothAdapter btAdpt = BluetoothAdapter.getDefaultAdapter();
                        btAdpt.enable();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "not able to start " + (wifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_SHORT).show();
                }
                // Radio locks finish straight away, while app locks finish only when the service's
                // current package and locked collection exist; otherwise the activity stays open.
                if (wifiLock || btLock) {
                    finish();
                    AppLockActivity.this.overridePendingTransition(0, R.anim.lock_fade_out);
                } else {
                    if (MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null) {
                        MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
                        finish();
                        AppLockActivity.this.overridePendingTransition(0, R.anim.lock_fade_out);
                    }
                }
            } else {
                // Wrong PIN: the entry and its history are cleared and input is locked, but the
                // dots are not redrawn here, so they stay filled until ShakeAnimationListener
                // redraws them when the shake ends.
                pin = "";
                inputLocked = true;
                pinHistory.clear();
                dotsLayout.startAnimation(shakeAnimation);
                // This 300 ms buzz does not depend on vibrateEnabled.
                vibrator.vibrate(300);
                // Every wrong entry goes through takeSelfie, which counts the attempt even when no
                // photo is taken.
                takeSelfie();
            }
        }
    }

    /**
     * Unlock path for a recognised fingerprint: it applies the same radio re-enable as checkPin
     * and then plays the reveal animation instead of a fade.
     */
    private void startUnlockReveal() {
        try {
            if (wifiLock) {
                editor.putBoolean("wifiDisabled", false);
                editor.commit();
                WifiManager wmgr = (WifiManager) getSystemService(WIFI_SERVICE);
                wmgr.setWifiEnabled(true);
            } else if (btLock) {
                editor.putBoolean("btDisabled", false);
                editor.commit();
                BluetoothAdapter btAdpt = BluetoothAdapter.getDefaultAdapter();
                btAdpt.enable();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "not able to start " + (wifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_SHORT).show();
        }
        // Posting to mainLayout's queue runs the reveal on the UI thread after pending layout,
        // since the fingerprint callback can arrive before the view has its size.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    revealView(mainLayout);
                } catch (Exception e) {
                    // If the reveal cannot be created or started, the same unlock runs at once
                    // with the fade-out transition.
                    if (!wifiLock && !btLock && MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null) {
                        MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
                    }
                    finish();
                    AppLockActivity.this.overridePendingTransition(0, R.anim.lock_fade_out);
                }
            }
        });
    }

    /**
     * The "LockBanner" preference picks the ad source; "none" or any unknown value hides the
     * container with INVISIBLE, which keeps its space in the layout.
     */
    private void loadBanner(FrameLayout frmLyAd) {
        if (prefs.getString("LockBanner", "none").equals("admob")) {
            adManager.loadAdmobBanner(this, frmLyAd);
        } else if (prefs.getString("LockBanner", "none").equals("adx")) {
            adManager.loadAdxBanner(this, frmLyAd);
        } else if (prefs.getString("LockBanner", "none").equals("both")) {
            // In "both" mode the LockBannerAds flag flips on every call, so its stored value
            // alternates between successive lock screens.
            if (prefs.getBoolean("LockBannerAds", true)) {
                adManager.loadAdmobBanner(this, frmLyAd);
                prefsEditor.putBoolean("LockBannerAds", false);
            } else {
                adManager.loadAdmobBanner(this, frmLyAd);
                prefsEditor.putBoolean("LockBannerAds", true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            frmLyAd.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rotates about the origin with filtering; createBitmap sizes the result to the rotated
     * bounds, so a 640 by 480 source turned by 90 degrees comes back 480 by 640.
     */
    @SuppressWarnings("static-access")
    public static Bitmap rotateBitmap(Bitmap src, float angle) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 999 comes from the theme icon; on success the background is reloaded from
        // the same file path.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            File imgFile = new File(getFilesDir() + "/lock_bg.jpg");
            ImageView imageView = findViewById(R.id.imageView5);
            // Keying the Glide signature on the file's modification time gives a new cache key
            // whenever the file is replaced, so the newly chosen background shows instead of the
            // cached one.
            Glide.with(getApplicationContext())
                    .load(imgFile).dontAnimate()
                    .centerCrop()
                    .placeholder(new ColorDrawable(Color.DKGRAY))
                    .signature(new ObjectKey("" + imgFile.lastModified()))
                    .into(imageView);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen rather than into the locked app, and the default
        // handling then finishes this activity.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        super.onBackPressed();
    }

    @SuppressLint({"MissingPermission"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_lock);
        // Preferences are loaded first because the banner choice, lock settings and sound settings
        // below all read from them.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = this.prefs.edit();
        fingerprintStarted = false;
        muted = prefs.getBoolean("isMute", true);
        adManager = new AdManager(getApplicationContext());
        FrameLayout frmLyAd = findViewById(R.id.rl_ad);
        this.loadBanner(frmLyAd);
        // The extras are read after loadBanner, which does not depend on them; every later step
        // that branches on the lock type comes after this point.
        wifiLock = getIntent().getBooleanExtra("wifiLock", false);
        btLock = getIntent().getBooleanExtra("btLock", false);
        selfieDir = getFilesDir() + "/selfieVault/";
        // With the default of 1, the first wrong PIN already triggers a photo if selfies are
        // enabled.
        tryLimit = prefs.getInt("tryCount", 1);
        this.mainLayout = findViewById(R.id.rll_main);
        // The icon and label lookup runs off the UI thread; LoadIconTask fills in the views when
        // it finishes.
        new LoadIconTask().execute();
        ((TextView) findViewById(R.id.textView1)).setTypeface(ImageUtils.typeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(ImageUtils.typeface);
        ((TextView) findViewById(R.id.textView3)).setTypeface(ImageUtils.typeface);
        ((TextView) findViewById(R.id.textView4)).setTypeface(ImageUtils.typeface);
        ((TextView) findViewById(R.id.textView5)).setTypeface(ImageUtils.typeface);
        ((TextView) findViewById(R.id.textView6)).setTypeface(ImageUtils.typeface);
        ((TextView) findViewById(R.id.textView7)).setTypeface(ImageUtils.typeface);
        ((TextView) findViewById(R.id.textView8)).setTypeface(ImageUtils.typeface);
        ((TextView) findViewById(R.id.textView9)).setTypeface(ImageUtils.typeface);
        ((TextView) findViewById(R.id.textView0)).setTypeface(ImageUtils.typeface);

        this.dotsLayout = findViewById(R.id.ll_dots);
        String imgFilePath = getFilesDir() + "/lock_bg.jpg";
        File imgFile = new File(imgFilePath);
        ImageView imageView = findViewById(R.id.imageView5);
        // The background loads from the same file that onActivityResult reloads, with a dark grey
        // placeholder while it decodes or when the file is missing.
        Glide.with(getApplicationContext())
                .load(imgFilePath).centerCrop()
                .placeholder(new ColorDrawable(Color.DKGRAY))
                .signature(new ObjectKey("" + imgFile.lastModified()))
                .into(imageView);
        this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The builder-based pool needs API 21; older devices use the stream-type constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.createSoundPool();
        } else {
            this.createLegacySoundPool();
        }
        // The listener is attached before load so the completion that sets soundLoaded cannot be
        // missed.
        soundPool.setOnLoadCompleteListener(new SoundLoadListener());
        clickSoundId = soundPool.load(this, R.raw.click, 1);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        float actVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: a music volume of 5 out of a maximum of 15 gives 0.333 for both channels of
        // each click.
        volume = actVolume / maxVolume;
        soundEnabled = prefs.getBoolean("sound_flag_app", true);
        vibrateEnabled = prefs.getBoolean("vib_flag_app", false);
        editor = prefs.edit();

        findViewById(R.id.rForget).setOnClickListener(forgetClickListener);
        findViewById(R.id.rDelete).setOnClickListener(pinClickListener);
        findViewById(R.id.r0).setOnClickListener(pinClickListener);
        findViewById(R.id.r1).setOnClickListener(pinClickListener);
        findViewById(R.id.r2).setOnClickListener(pinClickListener);
        findViewById(R.id.r3).setOnClickListener(pinClickListener);
        findViewById(R.id.r4).setOnClickListener(pinClickListener);
        findViewById(R.id.r5).setOnClickListener(pinClickListener);
        findViewById(R.id.r6).setOnClickListener(pinClickListener);
        findViewById(R.id.r7).setOnClickListener(pinClickListener);
        findViewById(R.id.r8).setOnClickListener(pinClickListener);
        findViewById(R.id.r9).setOnClickListener(pinClickListener);
        // Each key, including forget and delete, gets its own touch feedback instance.
        findViewById(R.id.r0).setOnTouchListener(new ButtonTouchFeedback(getApplicationContext()));
        findViewById(R.id.r1).setOnTouchListener(new ButtonTouchFeedback(getApplicationContext()));
        findViewById(R.id.r2).setOnTouchListener(new ButtonTouchFeedback(getApplicationContext()));
        findViewById(R.id.r3).setOnTouchListener(new ButtonTouchFeedback(getApplicationContext()));
        findViewById(R.id.r4).setOnTouchListener(new ButtonTouchFeedback(getApplicationContext()));
        findViewById(R.id.r5).setOnTouchListener(new ButtonTouchFeedback(getApplicationContext()));
        findViewById(R.id.r6).setOnTouchListener(new ButtonTouchFeedback(getApplicationContext()));
        findViewById(R.id.r7).setOnTouchListener(new ButtonTouchFeedback(getApplicationContext()));
        findViewById(R.id.r8).setOnTouchListener(new ButtonTouchFeedback(getApplicationContext()));
        findViewById(R.id.r9).setOnTouchListener(new ButtonTouchFeedback(getApplicationContext()));
        findViewById(R.id.rForget).setOnTouchListener(new ButtonTouchFeedback(getApplicationContext()));
        findViewById(R.id.rDelete).setOnTouchListener(new ButtonTouchFeedback(getApplicationContext()));
        this.pinDot1 = findViewById(R.id.imageView1);
        this.pinDot2 = findViewById(R.id.imageView2);
        this.pinDot3 = findViewById(R.id.imageView3);
        this.pinDot4 = findViewById(R.id.imageView4);
        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        shakeAnimation.setAnimationListener(new ShakeAnimationListener());

        // Screen size is read here so SavePictureTask can later downsample selfies to it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // With "isFakeCover" set, a stub inflates over the lock screen showing a crash message
        // with the target's name; a failed app lookup keeps the name "App".
        if (prefs.getBoolean("isFakeCover", false)) {
            View fakeCover = ((ViewStub) findViewById(R.id.stub1)).inflate();
            String name = "App";
            if (wifiLock) {
                name = "Wifi";
            } else if (btLock) {
                name = "Bluetooth";
            } else {
                try {
                    ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(MyAppLockService.currentPackage, 0);
                    name = "" + applicationInfo.loadLabel(getPackageManager());
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            TextView textView = fakeCover.findViewById(R.id.textView1);
            textView.setText("Unfortunately, " + name + " has stopped");

            final Button button_forward = fakeCover.findViewById(R.id.button1);
            // The threshold is computed in a post so the button has been laid out and has a width.
            button_forward.post(new ThresholdRunnable(button_forward));
            button_forward.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The first tap shows a swipe hint once and stores that it was shown; later
                    // plain taps act as back and go to the home screen.
                    if (prefs.getBoolean("isFirstFake", true)) {
                        Toast.makeText(getApplicationContext(), "Swipe from left to right on button.", Toast.LENGTH_SHORT).show();
                        editor.putBoolean("isFirstFake", false);
                        editor.commit();
                    } else {
                        onBackPressed();
                    }
                }
            });
            // A long enough rightward swipe on the button hides the cover and reveals the real PIN
            // pad.
            button_forward.setOnTouchListener(new SwipeDismissListener(fakeCover));
        }

        // The theme icon opens the background picker marked as coming from the lock; its result
        // returns with request code 999.
        findViewById(R.id.rlThemeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BackGroundsActivity.class);
                intent.putExtra("fromLock", true);
                startActivityForResult(intent, 999);
            }
        });
    }

    /**
     * Ends the wrong-PIN lockout: once the shake finishes the dots are redrawn from the now-empty
     * pin and input opens again.
     */
    class ShakeAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            updatePinDots();
            inputLocked = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Fires when the click sample finishes loading; until then no key click is played.
     */
    class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            soundLoaded = true;
        }
    }

    @Override
    protected void onDestroy() {
        // The pool is paused, the last click stopped and the pool released before the activity
        // goes away.
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.stop(this.lastStreamId);
            soundPool.release();
        }
        // The enabled flag written here comes from "isLoadOnResume", while onStart writes it from
        // a different preference.
        LockStateHolder.enabled = prefs.getBoolean("isLoadOnResume", true);
        try {
            // The selfie camera, if one was opened, is released here; errors during release are
            // ignored so onDestroy still completes.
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

    @Override
    protected void onPause() {
        // Stops listening for fingerprints while the activity is not in the foreground, but only
        // if a helper and its cancellation signal exist.
        if (fingerprintHelper != null && fingerprintHelper.cancellationSignal != null) {
            fingerprintHelper.stopAuth();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        overridePendingTransition(0, 0);
        // Restarts authentication for an existing helper; the very first session is started from
        // onWindowFocusChanged, since the helper is still null at the first resume.
        if (fingerprintHelper != null && fingerprintHelper.cancellationSignal != null) {
            fingerprintHelper.resetAuth();
            fingerprintHelper.startAuth(fingerprintManager, cryptoObject, new FingerprintCallback());
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From start until destroy the enabled flag reflects "isShowAppOpenInAppLock".
        LockStateHolder.enabled = prefs.getBoolean("isShowAppOpenInAppLock", true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain; nothing happens unless the "isFinger" preference is on.
        if (hasFocus) {
            try {
                if (prefs.getBoolean("isFinger", false)) {
                    keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                    fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                    if (!fingerprintManager.isHardwareDetected()) {
                        Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG).show();
                    } else {
                        // Enrolled fingerprints are checked only when the keyguard is not secure;
                        // with a secure keyguard setup goes on to the permission check.
                        if (!keyguardManager.isKeyguardSecure()) {
                            if (!fingerprintManager.hasEnrolledFingerprints()) {
                                Toast.makeText(this, "Register at least one fingerprint in Settings", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(this, "Fingerprint authentication permission not enabled", Toast.LENGTH_LONG).show();
                        } else {
                            // Key creation and cipher setup run on each focus gain; the
                            // fingerprintStarted guard only stops a second session from starting.
                            createKey();
                            if (initCipher()) {
                                if (fingerprintStarted) {
                                    return;
                                }
                                fingerprintStarted = true;
                                cryptoObject = new FingerprintManager.CryptoObject(cipher);
                                fingerprintHelper = new FingerprintHelper(this);
                                fingerprintHelper.startAuth(fingerprintManager, cryptoObject, new FingerprintCallback());
                                // The scanner hint toast appears only on the first successful
                                // setup, after which the flag is cleared.
                                if (prefs.getBoolean("isFirstTimeFinger", true)) {
                                    editor.putBoolean("isFirstTimeFinger", false);
                                    editor.commit();
                                    Toast.makeText(getApplicationContext(), "Touch the fingerprint scanner to unlock", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Generates an AES key under the alias "example_key" in the Android keystore, using CBC with
     * PKCS7 padding and requiring user authentication, so initCipher's cipher can only be used
     * through the fingerprint CryptoObject.
     */
    protected void createKey() {
        try {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            try {
                // Loading with a null parameter initialises the AndroidKeyStore instance before
                // the key is generated.
                this.keyStore.load(null);
                keyGenerator.init(new KeyGenParameterSpec.Builder("example_key", KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                this.keyGenerator.generateKey();
            } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException |
                    CertificateException | IOException exc) {
                // Any checked failure is rethrown unchecked; onWindowFocusChanged catches it and
                // skips fingerprint unlock, so PIN entry still works.
                throw new RuntimeException(exc);
            }
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }
    }

    /**
     * Initialises an AES/CBC/PKCS7 cipher for encryption with the stored key; it returns false
     * with a toast if the key is missing or cannot initialise, and throws only when the algorithm
     * or padding is unavailable.
     */
    public boolean initCipher() {
        try {
            this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            try {
                this.keyStore.load(null);
                // The keystore is loaded again here so this method works even when called on its
                // own after createKey.
                this.cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) this.keyStore.getKey("example_key", null));
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Failed to init Cipher", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }
    }

    /**
     * Up to six streams, tagged as game sonification.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPool() {
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(
                        new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .setMaxStreams(6)
                .build();
    }

    protected void createLegacySoundPool() {
        // Up to ten streams on the music stream with default quality; this is the path for devices
        // below API 21.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Turns the first n dots on for a pin of length n; for example length 2 sets dots one and two,
     * clears three, and falls through to clear four.
     */
    void updatePinDots() {
        switch (pin.length()) {
            case 0:
                pinDot1.setChecked(false);
                pinDot2.setChecked(false);
                pinDot3.setChecked(false);
                break;
            case 1:
                pinDot1.setChecked(true);
                pinDot2.setChecked(false);
                pinDot3.setChecked(false);
                break;
            case 2:
                pinDot1.setChecked(true);
                pinDot2.setChecked(true);
                pinDot3.setChecked(false);
                break;
            case 3:
                pinDot1.setChecked(true);
                pinDot2.setChecked(true);
                pinDot3.setChecked(true);
                break;
            // Length 4 fills every dot and returns before the shared clear of dot four.
            case 4:
                pinDot1.setChecked(true);
                pinDot2.setChecked(true);
                pinDot3.setChecked(true);
                pinDot4.setChecked(true);
                return;
            // A length above four leaves the dots as they are.
            default:
                return;
        }
        pinDot4.setChecked(false);
    }

    @SuppressWarnings("deprecation")
    class PinPadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Taps during the shake after a wrong PIN are dropped entirely, including their click
            // sound.
            if (inputLocked)
                return;
            switch (v.getId()) {
                case R.id.r0:
                    pin = pin + "0";
                    pinHistory.add("0");
                    break;
                case R.id.r1:
                    pinHistory.add("1");
                    pin = pin + "1";
                    break;
                case R.id.r2:
                    pinHistory.add("2");
                    pin = pin + "2";
                    break;
                case R.id.r3:
                    pinHistory.add("3");
                    pin = pin + "3";
                    break;
                case R.id.r4:
                    pinHistory.add("4");
                    pin = pin + "4";
                    break;
                case R.id.r5:
                    pinHistory.add("5");
                    pin = pin + "5";
                    break;
                case R.id.r6:
                    pinHistory.add("6");
                    pin = pin + "6";
                    break;
                case R.id.r7:
                    pinHistory.add("7");
                    pin = pin + "7";
                    break;
                case R.id.r8:
                    pinHistory.add("8");
                    pin = pin + "8";
                    break;
                case R.id.r9:
                    pinHistory.add("9");
                    pin = pin + "9";
                    break;
                case R.id.rDelete:
                    // The regex removes one trailing character, so "123" becomes "12" and an empty
                    // pin stays empty; the history pop is guarded for the same empty case.
                    pin = pin.replaceFirst(".$", "");
                    if (!pinHistory.isEmpty()) {
                        pinHistory.remove(pinHistory.size() - 1);
                    }
                    break;
            }
            // The click plays only after the sample has loaded and when sound is on; playback
            // errors are ignored.
            if (soundLoaded && soundEnabled) {
                try {
                    lastStreamId = soundPool.play(clickSoundId, volume, volume, 1, 0, 1);
                } catch (Exception e) {
                }
            }
            // Dots are drawn before the check, so a fourth digit fills dot four before a wrong PIN
            // starts the shake.
            updatePinDots();
            checkPin();
        }
    }

    @SuppressWarnings("deprecation")
    class ResetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (soundLoaded && soundEnabled) {
                try {
                    soundPool.play(clickSoundId, volume, volume, 1, 0, 1);
                } catch (Exception e) {
                }
            }
            Intent i = new Intent(getApplicationContext(), ResetActivity.class);
            i.putExtra("isFromReset", true);
            startActivity(i);
        }
    }

    /**
     * Bridges the fingerprint helper to this activity: a match runs the animated unlock, and a
     * mismatch gives a 200 ms buzz whatever vibrateEnabled is.
     */
    class FingerprintCallback implements FingerprintHelper.FingerprintAuthCallback {
        @Override
        public void onSuccess() {
            startUnlockReveal();
        }

        @Override
        public void onFailure() {
            vibrator.vibrate(200);
        }
    }

    /**
     * Passed to takePicture as the shutter callback and does nothing when the shutter fires.
     */
    class NoOpShutterCallback implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
        }
    }

    /**
     * Takes the picture once focusing completes, whether focusing succeeded or not; a failing
     * capture is ignored.
     */
    class AutoFocusCallbackImpl implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                camera.takePicture(shutterCallback, null, pictureCallback);
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("NewApi")
    public void takeSelfie() {
        int cameraId;
        // The pre-increment with exact equality allows one capture per activity instance: with
        // tryLimit 3 the third wrong PIN fires and the fourth makes 4, which no longer matches;
        // attempts are counted even when "isSelfie" is off.
        if (++attemptCount == tryLimit && prefs.getBoolean("isSelfie", true)) {
            try {
                FrameLayout frameLayout = this.findViewById(R.id.flMain);
                ViewStub stub = findViewById(R.id.viewStub1);
                // The stub's surface view is wrapped in a CameraPreview that is added to the main
                // frame and keeps the screen on.
                SurfaceView surf = stub.inflate().findViewById(R.id.KutCameraFragment);

                cameraPreview = new CameraPreview(this, surf);

                frameLayout.addView(cameraPreview);

                cameraPreview.setKeepScreenOn(true);

                // The camera is opened only once; when at least two cameras exist the front-facing
                // one is chosen, otherwise camera 0.
                if (camera == null) {
                    if (Camera.getNumberOfCameras() >= 2)
                        cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    else
                        cameraId = 0;
                    camera = Camera.open(cameraId);
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, info);
                    // Worked example: sensor orientation 270 on a portrait configuration (value 1)
                    // gives (270 - 1 + 360) % 360 = 269, then adding 1 gives 270.
                    cameraRotation = (info.orientation - getResources().getConfiguration().orientation + 360) % 360;
                    cameraRotation += 1;
                    // The preview must run before autofocus and capture; the error handler reopens
                    // this same camera id.
                    camera.startPreview();
                    camera.setErrorCallback(new CameraErrorHandler(cameraId));
                }
                if (camera != null)
                    cameraPreview.setCamera(camera);
            } catch (Exception e) {
            }

            // The one-second delay lets the preview run before focusing starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When "isMute" is false the system stream is muted here and unmuted in
                        // SavePictureTask.onPostExecute after saving.
                        if (!muted) {
                            ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, true);
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        // triggerAutoFocus throws if no camera opened; that exception is ignored,
                        // so no photo is taken.
                        triggerAutoFocus();
                    } catch (Exception ignored) {
                    }
                }
            }, 1000);
        }
    }

    public void triggerAutoFocus() {
        // Starts focusing; AutoFocusCallbackImpl then takes the picture.
        camera.autoFocus(autoFocusCallback);
    }

    /**
     * Hides the fake cover on a long rightward swipe and decides whether the button's click still
     * fires.
     */
    class SwipeDismissListener implements View.OnTouchListener {
        private final View fakeCover;

        SwipeDismissListener(View fakeCover) {
            this.fakeCover = fakeCover;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) event.getX();
                    // A threshold below 50 means the button has not been measured yet, so 200
                    // pixels is used instead.
                    if (swipeThreshold < 50)
                        swipeThreshold = 200;
                    break;
                case MotionEvent.ACTION_UP:
                    touchUpX = (int) event.getX();

                    // Example: a 400 pixel button gives a threshold of 180, so a 200 pixel
                    // rightward drag hides the cover and consumes the event.
                    if (touchUpX - touchDownX >= swipeThreshold) {
                        fakeCover.setVisibility(View.GONE);
                        return true;
                    }
                    // Drags from 50 pixels up to the threshold are consumed without hiding, so
                    // they do not count as a click; shorter or leftward movements return false and
                    // onClick runs.
                    if (touchUpX - touchDownX >= 50) {
                        return true;
                    }
                    break;
            }
            return false;
        }
    }

    class ThresholdRunnable implements Runnable {
        private final Button button_forward;

        ThresholdRunnable(Button button_forward) {
            this.button_forward = button_forward;
        }

        @Override
        public void run() {
            // Past the initial layout pass! We know how wide this view is!
            swipeThreshold = this.button_forward.getWidth() * 45 / 100;
        }
    }

    /**
     * Keeps the camera id so an error can reopen the same camera.
     */
    class CameraErrorHandler implements Camera.ErrorCallback {
        private final int cameraId;

        CameraErrorHandler(int cameraId) {
            this.cameraId = cameraId;
        }

        @Override
        public void onError(int error, Camera camera) {
            // Releases the failed camera and opens it again by id; the preview is neither
            // restarted nor attached to the reopened camera here.
            AppLockActivity.this.camera.release();
            AppLockActivity.this.camera = Camera.open(this.cameraId);
        }
    }

    class PictureHandler implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The JPEG bytes are handed to a background task so decoding and file writes stay off
            // the UI thread.
            new SavePictureTask(data).execute();
        }

        /**
         * Writes the raw JPEG to a time-named file in selfieDir, then overwrites it with a
         * downsampled, rotated copy at quality 90 and registers it with PhotoSaver, marking
         * "isNew".
         */
        class SavePictureTask extends AsyncTask<Void, Void, Void> {
            private final byte[] jpegData;

            SavePictureTask(byte[] jpegData) {
                this.jpegData = jpegData;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Stays "Bluetooth" for Bluetooth locks; the label is replaced with "Wifi" or the
                // locked app's name further down.
                String lockLabel = "Bluetooth";
                File appDir = new File(selfieDir);
                // Creates the selfieVault folder, with any missing parent folders, on first use.
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                // The file name is the capture time down to the second, in the form year-month-day
                // then hours_minutes_seconds.
                String date = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss").format(Calendar.getInstance().getTime());
                String imagePath = selfieDir + date + ".jpg";
                FileOutputStream fos = null;

                try {
                    // The raw bytes are written first; if that write fails, the catches below
                    // decode and save a compressed copy instead.
                    fos = new FileOutputStream(imagePath);
                    try {
                        fos.write(jpegData);
                        fos.close();
                        fos.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                        // The bounds-only decode reads the image size without allocating pixels,
                        // so the sample size can be picked before the full decode.
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bounds);

                        // ImageUtils picks the sample size for the screen width by the screen
                        // height less 100.
                        int sampleSize = ImageUtils.calculateInSampleSize(bounds, screenWidth, screenHeight - 100);

                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = sampleSize;

                        opts.inJustDecodeBounds = false;
                        // Purgeable and input-shareable options are set on each full decode in
                        // this task.
                        opts.inPurgeable = true;
                        opts.inInputShareable = true;
                        Bitmap realImage = rotateBitmap(BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts), cameraRotation);

                        fos = new FileOutputStream(imagePath);
                        realImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.close();
                        fos.flush();

                        PhotoSaver photoSaver = new PhotoSaver(getApplicationContext());

                        String label;
                        if (wifiLock) {
                            label = "Wifi";
                        } else if (btLock) {
                            label = "Bluetooth";
                        } else {
                            // On this path a failed app lookup leaves the label "app lock"; the
                            // other paths use null instead.
                            label = "app lock";
                            try {
                                label = "" + getPackageManager().getApplicationInfo(MyAppLockService.currentPackage, 0).loadLabel(getPackageManager());
                            } catch (PackageManager.NameNotFoundException e1) {
                            }
                        }
                        // Registers the saved file with its time stamp and lock label in
                        // PhotoSaver.
                        photoSaver.addPhoto(imagePath, date, label);

                        // "isNew" is set after every path that saves a photo.
                        editor.putBoolean("isNew", true);
                        editor.commit();

                        realImage.recycle();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();

                        // Same decode, rotate and re-save as the branch above; here a failed app
                        // lookup gives a null label.
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bounds);

                        int sampleSize = ImageUtils.calculateInSampleSize(bounds, screenWidth, screenHeight - 100);

                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = sampleSize;

                        opts.inJustDecodeBounds = false;
                        opts.inPurgeable = true;
                        opts.inInputShareable = true;
                        Bitmap realImage = rotateBitmap(BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts), cameraRotation);

                        fos = new FileOutputStream(imagePath);
                        realImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.close();
                        fos.flush();

                        PhotoSaver photoSaver = new PhotoSaver(getApplicationContext());

                        String label;
                        if (wifiLock) {
                            label = "Wifi";
                        } else if (btLock) {
                            label = "Bluetooth";
                        } else {
                            try {
                                label = "" + getPackageManager().getApplicationInfo(MyAppLockService.currentPackage, 0).loadLabel(getPackageManager());
                            } catch (PackageManager.NameNotFoundException e1) {
                                e1.printStackTrace();
                                label = null;
                            }
                        }
                        photoSaver.addPhoto(imagePath, date, label);

                        editor.putBoolean("isNew", true);
                        editor.commit();

                        realImage.recycle();
                        return null;
                    }

                    // the raw data was written; re-save it scaled down and rotated
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // Reached after the raw bytes are written: only the size is decoded first, so
                    // the sample size can be computed.
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bounds);

                    int sampleSize = ImageUtils.calculateInSampleSize(bounds, screenWidth, screenHeight - 100);

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = sampleSize;

                    opts.inJustDecodeBounds = false;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    // The full decode is rotated inside its own try, so if rotation fails the
                    // unrotated image is saved instead.
                    Bitmap realImage = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts);
                    try {
                        realImage = rotateBitmap(realImage, cameraRotation);
                    } catch (Exception e) {
                    }
                    try {
                        // Overwrites the raw file at the same path with the scaled copy.
                        FileOutputStream out = new FileOutputStream(imagePath);
                        try {
                            realImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.close();
                            out.flush();

                            PhotoSaver photoSaver = new PhotoSaver(getApplicationContext());
                            // Wifi locks get "Wifi", app locks get their app name or null, and
                            // Bluetooth locks keep the initial "Bluetooth".
                            if (wifiLock) {
                                lockLabel = "Wifi";
                            } else if (!btLock) {
                                try {
                                    lockLabel = "" + getPackageManager().getApplicationInfo(MyAppLockService.currentPackage, 0).loadLabel(getPackageManager());
                                } catch (PackageManager.NameNotFoundException e1) {
                                    e1.printStackTrace();
                                    lockLabel = null;
                                }
                            }
                            photoSaver.addPhoto(imagePath, date, lockLabel);

                            editor.putBoolean("isNew", true);
                            editor.commit();

                            realImage.recycle();
                            return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (FileNotFoundException e) {
                    // Opening the file failed; the image is decoded and rotated anyway, and
                    // opening the file is tried once more before compressing.
                    e.printStackTrace();

                    Bitmap realImage = null;

                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bounds);

                    int sampleSize = ImageUtils.calculateInSampleSize(bounds, screenWidth, screenHeight - 100);

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = sampleSize;

                    opts.inJustDecodeBounds = false;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    realImage = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts);

                    realImage = rotateBitmap(realImage, cameraRotation);
                    try {
                        fos = new FileOutputStream(imagePath);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    realImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        fos.flush();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    PhotoSaver photoSaver = new PhotoSaver(getApplicationContext());

                    if (wifiLock) {
                        lockLabel = "Wifi";
                    } else if (!btLock) {
                        try {
                            lockLabel = "" + getPackageManager().getApplicationInfo(MyAppLockService.currentPackage, 0).loadLabel(getPackageManager());
                        } catch (PackageManager.NameNotFoundException e1) {
                            e1.printStackTrace();
                            lockLabel = null;
                        }
                    }
                    photoSaver.addPhoto(imagePath, date, lockLabel);

                    editor.putBoolean("isNew", true);
                    editor.commit();

                    realImage.recycle();
                    realImage = null;
                } catch (IOException e) {
                    // Handles an IOException on the outer path with the same decode, rotate,
                    // reopen and save steps as the branch above.
                    e.printStackTrace();
                    Bitmap realImage = null;

                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;

                    BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bounds);

                    int sampleSize = ImageUtils.calculateInSampleSize(bounds, screenWidth, screenHeight - 100);

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = sampleSize;

                    opts.inJustDecodeBounds = false;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    realImage = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts);

                    realImage = rotateBitmap(realImage, cameraRotation);

                    try {
                        fos = new FileOutputStream(imagePath);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    realImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        fos.flush();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    PhotoSaver photoSaver = new PhotoSaver(getApplicationContext());
                    if (wifiLock) {
                        lockLabel = "Wifi";
                    } else if (!btLock) {
                        try {
                            lockLabel = "" + getPackageManager().getApplicationInfo(MyAppLockService.currentPackage, 0).loadLabel(getPackageManager());
                        } catch (PackageManager.NameNotFoundException e1) {
                            e1.printStackTrace();
                            lockLabel = null;
                        }
                    }

                    photoSaver.addPhoto(imagePath, date, lockLabel);

                    editor.putBoolean("isNew", true);
                    editor.commit();

                    realImage.recycle();
                    realImage = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Undoes the system-stream mute that takeSelfie applied when "isMute" is false; it
                // runs on the UI thread after saving.
                if (!muted) {
                    try {
                        ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Resolves the icon and label for the lock in the background: the WiFi or Bluetooth drawable
     * for radio locks, otherwise the current package's icon.
     */
    private class LoadIconTask extends AsyncTask<Void, Void, Drawable> {

        @Override
        protected Drawable doInBackground(Void... voids) {
            if (wifiLock) {
                return getResources().getDrawable(R.drawable.wifi);
            }
            if (btLock) {
                return getResources().getDrawable(R.drawable.bluetooth);
            }
            try {
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(MyAppLockService.currentPackage, 0);
                // The label is posted to the UI thread because views cannot be changed from
                // doInBackground.
                AppLockActivity.this.runOnUiThread(new SetLabelRunnable(applicationInfo));
                return applicationInfo.loadIcon(getPackageManager());
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be found yields null, which leaves the layout's icon and
                // label as they are.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // The icon is set as the view's background, not its image source.
            if (null != drawable) {
                ((ImageView) findViewById(R.id.iv_appicon)).setBackgroundDrawable(drawable);
            }
            // Radio locks set their label here, since doInBackground returns before the label
            // runnable is posted.
            if (wifiLock) {
                ((TextView) findViewById(R.id.lock_textView1)).setText("Wifi");
            } else if (btLock) {
                ((TextView) findViewById(R.id.lock_textView1)).setText("Bluetooth");
            }
            super.onPostExecute(drawable);
        }

        /**
         * Sets the lock label from the looked-up app info on the UI thread.
         */
        class SetLabelRunnable implements Runnable {
            private final ApplicationInfo applicationInfo;

            SetLabelRunnable(ApplicationInfo applicationInfo) {
                this.applicationInfo = applicationInfo;
            }

            @Override
            public void run() {
                String label;
                if (wifiLock) {
                    label = "Wifi";
                } else if (btLock) {
                    label = "Bluetooth";
                } else {
                    // The app's label is cast to String before being shown.
                    label = (String) applicationInfo.loadLabel(getPackageManager());
                }
                ((TextView) findViewById(R.id.lock_textView1)).setText(label);
            }
        }
    }
}
