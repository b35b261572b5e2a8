/*
 * Robolectric tests of the clock lock screen ClockActivity6 as a user meets it. Each test starts
 * from the secret time 3:30 written by the @Before method, drives the dial through ClockHands, and
 * checks started intents, toasts, dialogs and the SharedPreferences files passcode, alarm, setting
 * and the default one. Stored counters and the passcode are read only after controller.pause(),
 * because the screen is expected to write them when it pauses. Robolectric shadows supply the
 * camera, sound pool, alarm manager and notification manager.
 */
package krk.timerlock.timervault;

import static krk.timerlock.timervault.ClockHands.enter;
import static krk.timerlock.timervault.ClockHands.open;
import static krk.timerlock.timervault.ClockHands.pass;
import static krk.timerlock.timervault.ClockHands.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import data.FeatureFlags;
import krk.projectstar.timelock.android.alarm.AlarmService;

import ads.PhotoSaver;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void secretTimeIsThreeThirty() {
        // A front-facing camera at index 0 is registered so the intruder-photo path finds a camera
        // to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // Async tasks run on the calling thread, so their background work completes inside the
        // call that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // as the clock stores it once set (ClockActivity.verifyPasscode and onPause)
        app.getSharedPreferences("passcode", 0).edit().putString("storedPassword", ClockActivity.hashPasscode(3, 30)).commit();
        // isTimesetfirst true marks the secret time as already set, so the clock asks for it
        // rather than starting the first set. The first-set tests clear both files to undo this.
        prefs.edit().putInt("hour", 3).putInt("minute", 30).putBoolean("isTimesetfirst", true).commit();
    }

    @Test
    public void theSecretTimeOpensTheVaultWithTheUnlockSound() {
        ClockActivity6 clock = open(ClockActivity6.class, new Intent()).get();
        // The first tap starts setting the hands; enter then sets 3:30 and taps again to submit.
        tap(clock);
        enter(clock, 3, 30);
        // One second gives the posted work after a correct time, starting MainActivity and
        // finishing, time to run.
        pass(1000);
        Intent main = shadowOf(clock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The entered hour and minute reach MainActivity as two int extras. The default of -1
        // makes a missing extra fail the check.
        assertEquals(3, main.getIntExtra("intent_cache_passcode1", -1));
        assertEquals(30, main.getIntExtra("intent_cache_passcode2", -1));
        assertTrue(clock.isFinishing());
        // The check relies on the screen's load listener to play the sound, so the load of
        // R.raw.open is reported by hand before asking whether it was played.
        shadowOf(clock.soundPool).notifyResourceLoaded(R.raw.open, true);
        assertTrue(shadowOf(clock.soundPool).wasResourcePlayed(R.raw.open));
    }

    @Test
    public void aWrongTimeIsCountedAndTakesAnIntruderPhoto() {
        ActivityController<ClockActivity6> controller = open(ClockActivity6.class, new Intent());
        ClockActivity6 clock = controller.get();
        tap(clock);
        enter(clock, 4, 30);
        // The failure toast appears right after the submitting tap, and no activity is started.
        assertEquals(app.getString(R.string.clock_password_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(clock).getNextStartedActivity());
        pass(1000);
        // The intruder photo is tied to the camera's autofocus callback, so the test fires it with
        // success and gives the save 100 ms.
        shadowOf(clock.camera).invokeAutoFocusCallback(true, clock.camera);
        pass(100);
        // Exactly one file must land in filesDir/selfieVault, PhotoSaver must list that same file,
        // and isNew must be set.
        File[] photos = new File(app.getFilesDir(), "selfieVault").listFiles();
        assertEquals(1, photos.length);
        assertEquals(photos[0].getPath(), new PhotoSaver(app).getPhotos().get(0).getPath());
        assertTrue(prefs.getBoolean("isNew", false));
        controller.pause();
        // The fail count is read from the alarm file only after the pause.
        assertEquals(1, app.getSharedPreferences("alarm", 0).getInt("passwordFailCount", 0));
    }

    @Test
    public void fromTheThirdWrongTimeTheClockLocksFor60Then120Then240Then600Seconds() {
        ActivityController<ClockActivity6> controller = open(ClockActivity6.class, new Intent());
        ClockActivity6 clock = controller.get();
        SharedPreferences lock = app.getSharedPreferences("alarm", 0);
        tap(clock);
        enter(clock, 4, 30);
        enter(clock, 4, 30);
        for (int seconds : new int[]{60, 120, 240, 600, 600}) {
            // After a lockout the setting has to be restarted with a tap. On the first pass
            // setting is still on from the tap before the loop, so no tap is needed there.
            if (seconds != 60) tap(clock);
            enter(clock, 4, 30);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.clock_password_hacker_protection, seconds), shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
            assertFalse(clock.findViewById(R.id.clockCenterButton).isEnabled());
            controller.pause();
            long left = lock.getLong("passwordAttemptDate4Delay", 0) - System.currentTimeMillis();
            // passwordAttemptDate4Delay holds the wall-clock end of the lockout. The time left
            // must lie in (seconds − 5 s, seconds]; for 60 that is more than 55 000 ms and at most
            // 60 000 ms, which leaves room for the test's own run time.
            assertTrue(left > (seconds - 5) * 1000L && left <= seconds * 1000L);
            // the time has passed (the clock reads System.currentTimeMillis against the stored end)
            lock.edit().putLong("passwordAttemptDate4Delay", System.currentTimeMillis() - 1).commit();
            // Resuming with the end already in the past must re-enable the centre button within
            // 100 ms.
            controller.resume();
            pass(100);
            assertTrue(clock.findViewById(R.id.clockCenterButton).isEnabled());
        }
    }

    @Test
    public void theLockoutHoldsAcrossARestart() {
        ActivityController<ClockActivity6> controller = open(ClockActivity6.class, new Intent());
        ClockActivity6 clock = controller.get();
        tap(clock);
        for (int i = 0; i < 3; i++) enter(clock, 4, 30);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The lockout end lives in the alarm file, so it outlives the destroyed activity.
        controller.pause().stop().destroy();
        ClockActivity6 again = open(ClockActivity6.class, new Intent()).get();
        assertFalse(again.findViewById(R.id.clockCenterButton).isEnabled());
        // The new screen shows the seconds left as plain digits in hackerBlock. They must be at
        // most the 60 s of a first lockout.
        int secondsLeft = Integer.parseInt(((TextView) again.findViewById(R.id.hackerBlock)).getText().toString());
        assertTrue(secondsLeft > 0 && secondsLeft <= 60);
    }

    @Test
    public void withSelfDestructionOnTheFifthWrongTimeErasesTheSecretTime() throws Exception {
        TimeLockApplication application = (TimeLockApplication) app;
        // the settings cache (AppBase.LoadSettingsTask) loads on a worker thread at start
        for (int i = 0; i < 500 && !application.hasConfigFlag(FeatureFlags.keys[0]); i++) Thread.sleep(10);
        app.getSharedPreferences("setting", 0).edit().putBoolean("self_destruction_activate", true).commit();
        ActivityController<ClockActivity6> controller = open(ClockActivity6.class, new Intent());
        ClockActivity6 clock = controller.get();
        tap(clock);
        for (int wrong = 1; wrong <= 5; wrong++) {
            // Wrong times 1 to 3 go in one setting run. Before the 4th and 5th, the lockout end is
            // moved into the past, the screen is resumed, and setting restarts with a tap.
            if (wrong > 3) { // the lockouts of the 3rd and 4th wrong times have passed
                controller.pause();
                app.getSharedPreferences("alarm", 0).edit().putLong("passwordAttemptDate4Delay", System.currentTimeMillis() - 1).commit();
                controller.resume();
                pass(100);
                tap(clock);
            }
            enter(clock, 4, 30);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.clock_password_destruction), shadowOf(dialog).getMessage().toString());
        controller.pause();
        // The key must still be present with an empty value. Had it been removed, getString would
        // return the null default and the check would fail.
        assertEquals("", app.getSharedPreferences("passcode", 0).getString("storedPassword", null));
    }

    @Test
    public void onAFirstStartTheTimeSetTwiceBecomesTheSecretTime() {
        // Clearing both files makes the screen treat this as a first start.
        app.getSharedPreferences("passcode", 0).edit().clear().commit();
        prefs.edit().clear().commit();
        ActivityController<ClockActivity6> controller = open(ClockActivity6.class, new Intent());
        ClockActivity6 clock = controller.get();
        // A first start shows a dialog and runs the hint animation.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(clock.hintAnimation.isRunning());
        // The first set needs no starting tap. The same time is entered twice, and the second
        // enter confirms it.
        enter(clock, 2, 45);
        enter(clock, 2, 45);
        pass(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        // The passcode file gets hashPasscode(2, 45), and the plain hour and minute go into the
        // default file.
        assertEquals(ClockActivity.hashPasscode(2, 45), app.getSharedPreferences("passcode", 0).getString("storedPassword", ""));
        assertEquals(2, prefs.getInt("hour", 0));
        assertEquals(45, prefs.getInt("minute", 0));
    }

    @Test
    public void theFirstSetRefusesTenTenAndStartsOverWhenTheTwoTimesDiffer() {
        app.getSharedPreferences("passcode", 0).edit().clear().commit();
        prefs.edit().clear().commit();
        ActivityController<ClockActivity6> controller = open(ClockActivity6.class, new Intent());
        ClockActivity6 clock = controller.get();
        // 10:10 is refused during the first set with its own toast; on a set clock it opens the
        // reset screen, as the next test shows.
        enter(clock, 10, 10);
        assertEquals(app.getString(R.string.do_not_set_10_10), ShadowToast.getTextOfLatestToast());
        // 2:45 then 2:50 differ, so the pair is dropped with the retry toast. The next two enters,
        // both 2:50, form a fresh pair that becomes the secret time.
        enter(clock, 2, 45);
        enter(clock, 2, 50);
        assertEquals(app.getString(R.string.clock_password_retry), ShadowToast.getTextOfLatestToast());
        enter(clock, 2, 50);
        enter(clock, 2, 50);
        pass(1000);
        assertNotNull(shadowOf(clock).getNextStartedActivity());
        controller.pause();
        assertEquals(ClockActivity.hashPasscode(2, 50), app.getSharedPreferences("passcode", 0).getString("storedPassword", ""));
    }

    @Test
    public void tenTenOrTheForgotButtonOpenTheResetScreenWithTheStoredTime() {
        ActivityController<ClockActivity6> controller = open(ClockActivity6.class, new Intent());
        ClockActivity6 clock = controller.get();
        // The forgot button stays hidden until isHomeStart is set.
        assertEquals(android.view.View.GONE, clock.findViewById(R.id.btn_setfrgt).getVisibility());
        tap(clock);
        enter(clock, 10, 10);
        pass(1000);
        // Entering 10:10 on a set clock opens ResetActivity carrying the stored 3:30, not the
        // 10:10 entered.
        Intent reset = shadowOf(clock).getNextStartedActivity();
        assertEquals(ResetActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals(3, reset.getIntExtra("intent_cache_passcode1", 0));
        assertEquals(30, reset.getIntExtra("intent_cache_passcode2", 0));
        controller.pause().stop().destroy();

        prefs.edit().putBoolean("isHomeStart", true).commit(); // once the vault has been opened
        ClockActivity6 again = open(ClockActivity6.class, new Intent()).get();
        // Once isHomeStart is true, the button starts ResetActivity directly with no time entered.
        again.findViewById(R.id.btn_setfrgt).performClick();
        assertEquals(ResetActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyTimeOfTheDialHasItsOwnStoredFormAndBothClockScreensAgreeOnIt() {
        java.util.Set<String> seen = new java.util.HashSet<>();
        // All 720 dial positions (12 hours × 60 minutes) must give distinct stored strings, and
        // both screens must compute the same one for each.
        for (int h = 0; h < 12; h++) {
            for (int m = 0; m < 60; m++) {
                assertTrue(seen.add(ClockActivity.hashPasscode(h, m)));
                assertEquals(ClockActivity.hashPasscode(h, m), ChangeClockActivity.hashPasscode(h, m));
            }
        }
    }

    @Test
    public void theSecondHandShowsWhenNoAlarmIsSet() {
        ClockActivity6 clock = open(ClockActivity6.class, new Intent()).get();
        // With no alarm prefs written, the second hand is visible.
        assertEquals(View.VISIBLE, clock.findViewById(R.id.clockSecondView).getVisibility());
    }

    @Test
    public void withTheAlarmSetTheClockRunsOnAndTheSecretTimeOpensTheVault() {
        // alarmState true with alarmCurrentValue 17 sets an alarm; the clock must still accept the
        // secret time.
        app.getSharedPreferences("alarm", 0).edit().putBoolean("alarmState", true).putFloat("alarmCurrentValue", 17).commit();
        ClockActivity6 clock = open(ClockActivity6.class, new Intent()).get();
        tap(clock);
        enter(clock, 3, 30);
        pass(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAlarmSetAtAHandPositionRingsAtTheNextMatchingTimeAndTurnsOff() throws Exception {
        SharedPreferences alarm = app.getSharedPreferences("alarm", 0);
        alarm.edit().putBoolean("alarmState", true).putFloat("alarmCurrentValue", 17).commit(); // the hand at 17: 3:24
        ActivityController<ClockActivity6> controller = open(ClockActivity6.class, new Intent());
        // Closing the screen must start AlarmService with action CREATE and the ring time in
        // notificationDate.
        controller.pause().stop().destroy();
        Intent create = lastStartedService();
        assertEquals("CREATE", create.getAction());
        long at = create.getLongExtra("notificationDate", 0);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(at);
        // Calendar.HOUR is the 12-hour field, so 3:24 matches in the morning or the afternoon. The
        // time must lie within the next 12 hours.
        assertEquals(3, time.get(Calendar.HOUR));
        assertEquals(24, time.get(Calendar.MINUTE));
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + 12 * 3600 * 1000L);
        // Handling the CREATE intent must schedule an AlarmManager alarm at exactly that time.
        Robolectric.buildIntentService(AlarmService.class, create).create().handleIntent();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm set = alarms.peekNextScheduledAlarm();
        assertEquals(at, set.getTriggerAtMs());

        // Sending the PendingIntent and idling delivers it. idle() returns here because the clock
        // screen, whose runnable keeps re-posting, has been destroyed.
        set.operation.send(); // the alarm goes off
        shadowOf(getMainLooper()).idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification rung = shadowOf(notifications).getNotification((int) at); // the alarm's time is its id
        // The notification text is the ring time in the device's time format.
        assertEquals(DateFormat.getTimeFormat(app).format(new Date(at)), rung.extras.getString(Notification.EXTRA_TEXT));
        // from Android 8 the channel carries the sound
        assertEquals("android.resource://" + app.getPackageName() + "/2131755008", notifications.getNotificationChannel(rung.getChannelId()).getSound().toString());
        // The id in the sound URI must name a resource of type raw.
        assertEquals("raw", app.getResources().getResourceTypeName(2131755008));

        // With alarmState off, a screen that opens and closes again must start AlarmService with
        // CANCEL, and handling it leaves no alarm scheduled.
        alarm.edit().putBoolean("alarmState", false).commit();
        open(ClockActivity6.class, new Intent()).pause().stop().destroy();
        Intent cancel = lastStartedService();
        assertEquals("CANCEL", cancel.getAction());
        Robolectric.buildIntentService(AlarmService.class, cancel).create().handleIntent();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void thePrivacyButtonOpensThePolicy() {
        ActivityController<ClockActivity6> controller = open(ClockActivity6.class, new Intent());
        ClockActivity6 clock = controller.get();
        clock.findViewById(R.id.btn_privacy).performClick();
        // The policy intent is read after stop. A page built from it must load privacy_policy_url
        // into its WebView.
        controller.pause().stop();
        Intent policy = shadowOf(clock).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf(page.webView).getLastLoadedUrl());
    }

    private Intent lastStartedService() {
        Intent last = null;
        // Drains the shadow's queue of started services and keeps the last one, or null if none
        // was started, so earlier services do not matter.
        for (Intent next; (next = shadowOf((Application) app).getNextStartedService()) != null; ) last = next;
        return last;
    }
}
