/*
 * Robolectric tests that drive AppLockActivity through its keypad, intruder camera, fingerprint,
 * Wi-Fi and fake-cover paths. Each test starts from the state the @Before method writes into
 * MyAppLockService's static fields and the shared preferences. It then opens the activity and
 * checks the screen, the static locked list and the stored results. LockDevice supplies the
 * application and its preferences and installs the fake app.
 */
package bravitor.applock;

import static bravitor.applock.LockDevice.app;
import static bravitor.applock.LockDevice.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.PhotoSaver;
import krk.timerlock.timervault.R;

@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {

    /** What the lock service leaves when it opens the lock screen over "Mail"; the passcode is 2580. */
    @Before
    public void lockedMailInFront() {
        LockDevice.installApp("com.example.mail", "Mail");
        // Static service fields outlive a single test, so the current package and the locked list
        // are reset here before every test.
        MyAppLockService.currentPackage = "com.example.mail";
        MyAppLockService.lockedPackages = new ArrayList<>(Arrays.asList("com.example.mail"));
        prefs().edit().putString("password", "2580").commit();
        // Runs AsyncTask work inline on the calling thread, so its results exist before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static ActivityController<AppLockActivity> open(Intent intent) {
        // setup() drives create, start and resume and makes the activity visible, so views and
        // click listeners are in place before a test clicks.
        return Robolectric.buildActivity(AppLockActivity.class, intent).setup();
    }

    private static Intent fromService() {
        // Carries no extras, unlike the Wi-Fi test, which adds wifiLock.
        return new Intent(app(), AppLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static void enter(AppLockActivity activity, String pin) {
        List<Integer> keys = Arrays.asList(R.id.r0, R.id.r1, R.id.r2, R.id.r3, R.id.r4, R.id.r5, R.id.r6, R.id.r7, R.id.r8, R.id.r9);
        // Maps each digit character to its key by subtracting '0': "2580" clicks r2, r5, r8 and r0
        // in turn. Only digit characters are supported.
        for (char digit : pin.toCharArray()) activity.findViewById(keys.get(digit - '0')).performClick();
    }

    private static void cameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // CameraInfo.facing defaults to the back camera, so id 0 is back and id 1 is front.
        // Because CAMERA_FACING_FRONT is 1, the later assertion on the last opened id checks that
        // the front camera was opened.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void theRightPasscodeLetsTheLockedAppThrough() {
        AppLockActivity activity = open(fromService()).get();
        // The title shows the installed app's label, not its package name.
        assertEquals("Mail", ((TextView) activity.findViewById(R.id.lock_textView1)).getText().toString());
        enter(activity, "2580");
        assertTrue(activity.isFinishing());
        // A correct code removes the package from the static locked list that the service reads.
        assertFalse(MyAppLockService.lockedPackages.contains("com.example.mail"));
    }

    @Test
    public void aWrongPasscodeShakesAndTakesAnIntruderPhotoOfTheFrontCamera() {
        cameras();
        AppLockActivity activity = open(fromService()).get();
        enter(activity, "1111");
        assertFalse(activity.isFinishing());
        // The shake animation is compared by identity, which proves the activity's own animation
        // object is running on the dots.
        assertSame(activity.shakeAnimation, activity.dotsLayout.getAnimation());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // The one-second advance runs anything the activity posted with up to that delay. The
        // autofocus callback is fired by hand because the shadow camera never focuses by itself,
        // and the final idle lets the remaining callbacks finish saving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
        shadowOf(Looper.getMainLooper()).idle();

        List<PhotoSaver.Photo> photos = new PhotoSaver(app()).getPhotos();
        assertEquals(1, photos.size());
        assertEquals("Mail", photos.get(0).getSource());
        assertTrue(new File(photos.get(0).getPath()).exists());
        // The isNew flag is set after the capture, and a wrong code leaves Mail in the locked
        // list.
        assertTrue(prefs().getBoolean("isNew", false));
        assertTrue(MyAppLockService.lockedPackages.contains("com.example.mail"));
    }

    @Test
    public void thePhotoIsTakenAtTheSetNumberOfWrongTriesOnly() {
        cameras();
        // With tryCount 2, the camera opens on the second wrong entry, not the first.
        prefs().edit().putInt("tryCount", 2).commit();
        AppLockActivity activity = open(fromService()).get();
        enter(activity, "1111");
        assertNull(activity.camera);
        // The one-second pause lets work posted after the first wrong entry run before more digits
        // are typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        enter(activity, "2222");
        assertNotNull(activity.camera);
    }

    @Test
    public void fewerThanFourDigitsAreNotCheckedAndDeleteTakesTheLastOne() {
        AppLockActivity activity = open(fromService()).get();
        // Three digits leave the code unchecked. Delete then removes the 8, so "25" plus "80"
        // makes the full 2580 and the screen finishes.
        enter(activity, "258");
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.rDelete).performClick();
        enter(activity, "80");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecognisedFingerprintLetsTheAppThroughWhenFingerprintIsOn() {
        prefs().edit().putBoolean("isFinger", true).commit();
        // The test sets every condition fingerprint unlocking uses here: the preference, a
        // keystore, the permission, detected hardware, an enrolled finger and a secure keyguard.
        FakeAndroidKeyStore.install();
        shadowOf((Application) app()).grantPermissions("android.permission.USE_FINGERPRINT");
        ShadowFingerprintManager fingerprints = Shadow.extract(app().getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setHasEnrolledFingerprints(true);
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        // The window gets focus before the scan succeeds, and the one-second idle lets the delayed
        // finish run.
        ActivityController<AppLockActivity> controller = open(fromService()).windowFocusChanged(true);
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(controller.get().isFinishing());
        assertFalse(MyAppLockService.lockedPackages.contains("com.example.mail"));
    }

    @Test
    public void theWifiLockScreenTurnsWifiBackOnForTheRightPasscode() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // The wifiLock extra selects the Wi-Fi lock instead of an app, shown as "Wifi" in the
        // title.
        AppLockActivity activity = open(new Intent(app(), AppLockActivity.class).putExtra("wifiLock", true)).get();
        assertEquals("Wifi", ((TextView) activity.findViewById(R.id.lock_textView1)).getText().toString());
        enter(activity, "2580");
        assertTrue(wifi.isWifiEnabled());
        // Because getBoolean defaults to true here, the assertion passes only if false was
        // actually stored. Mail staying locked shows that this path leaves the app list alone.
        assertFalse(prefs().getBoolean("wifiDisabled", true));
        assertTrue(MyAppLockService.lockedPackages.contains("com.example.mail"));
    }

    @Test
    public void theFakeCoverShowsACrashOverTheLockUntilItIsSwipedAway() {
        prefs().edit().putBoolean("isFakeCover", true).commit();
        AppLockActivity activity = open(fromService()).get();
        // The cover is the grandparent of its button, so the test reaches it through two getParent
        // calls.
        View cover = ((View) activity.findViewById(R.id.button1).getParent().getParent());
        assertEquals("Unfortunately, Mail has stopped", ((TextView) cover.findViewById(R.id.textView1)).getText().toString());
        View button = activity.findViewById(R.id.button1);
        long now = SystemClock.uptimeMillis();
        // Each swipe starts at x 0. A 100 px drag leaves the cover up and a 250 px drag removes
        // it, so the dismiss distance lies somewhere between the two.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 5, 0));
        assertEquals(View.VISIBLE, cover.getVisibility());
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 250, 5, 0));
        assertEquals(View.GONE, cover.getVisibility());
    }
}
