/*
 * Drives the app-lock settings screen under Robolectric and checks what each setting leaves behind
 * in the shared preferences, the views, the alarm manager and the lock service. Every test opens
 * the activity through open(), clicks a settings row, and for rows that pop a list dialog picks an
 * entry through choose(), which also runs the main looper so the dialog's handlers take effect.
 * Lock-type changes go through an activity started for a result, and that result is fed back by
 * hand. The freeze tests follow a scheduled alarm through to the service being started again.
 */
package bravitor.applock;

import static bravitor.applock.LockDevice.app;
import static bravitor.applock.LockDevice.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import helpers.LockManager;
import krk.applock.lockpattern.LockPatternActivity;
import krk.timerlock.timervault.AlarmReciever;
import krk.timerlock.timervault.R;

@RunWith(RobolectricTestRunner.class)
public class ApplockSettingActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out and
     * its listeners attached before a test clicks anything.
     */
    private static ApplockSettingActivity open() {
        return Robolectric.buildActivity(ApplockSettingActivity.class, new Intent(app(), ApplockSettingActivity.class)).setup().get();
    }

    /**
     * Clicks the entry at the given position in the most recently shown alert dialog. It then
     * idles the main looper so that work the click handler posts has run before the test asserts.
     */
    private static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLockTypeSoundVibrationStealthAndInstantLockAreSaved() {
        ApplockSettingActivity activity = open();
        activity.findViewById(R.id.rl_LockType).performClick();
        // Entry 1 of the lock-type dialog starts pattern creation for a result. The pattern flag
        // and the "Pattern" label only change once RESULT_OK comes back.
        choose(1);
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.intent.getAction());
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, null);
        assertTrue(prefs().getBoolean("isPattern", false));
        assertEquals("Pattern", ((TextView) activity.findViewById(R.id.textView6)).getText().toString());

        activity.findViewById(R.id.rlSound).performClick();
        activity.findViewById(R.id.rlVib).performClick();
        activity.findViewById(R.id.rl_stealth).performClick();
        activity.findViewById(R.id.rlLockNew).performClick();
        assertFalse(prefs().getBoolean("sound_flag_app", true));
        assertTrue(prefs().getBoolean("vib_flag_app", false));
        assertTrue(prefs().getBoolean("stealthMode", false));
        assertTrue(prefs().getBoolean("instaLock", false));
    }

    @Test
    public void thePasscodeTypeIsSetOnThePinPadEnteredTwice() {
        // Starting from a pattern lock shows that choosing the passcode entry, and completing it,
        // clears isPattern again.
        prefs().edit().putBoolean("isPattern", true).commit();
        ApplockSettingActivity settings = open();
        settings.findViewById(R.id.rl_LockType).performClick();
        choose(0);
        ShadowActivity.IntentForResult set = shadowOf(settings).getNextStartedActivityForResult();
        SetAppPwdActivity pad = Robolectric.buildActivity(SetAppPwdActivity.class, set.intent).setup().get();
        // The first four keys give 1234 and the next four give 1235. The two entries differ, so
        // the pad must stay open.
        for (int key : new int[]{R.id.r1, R.id.r2, R.id.r3, R.id.r4, R.id.r1, R.id.r2, R.id.r3, R.id.r5}) pad.findViewById(key).performClick();
        assertFalse(pad.isFinishing());
        // With 1235 entered twice the pad finishes and stores that code. Its own result code is
        // then passed back to the settings screen, which switches the label to "Passcode".
        for (int key : new int[]{R.id.r1, R.id.r2, R.id.r3, R.id.r5, R.id.r1, R.id.r2, R.id.r3, R.id.r5}) pad.findViewById(key).performClick();
        assertTrue(pad.isFinishing());
        assertEquals("1235", prefs().getString("password", null));
        shadowOf(settings).receiveResult(set.intent, shadowOf(pad).getResultCode(), null);
        assertFalse(prefs().getBoolean("isPattern", true));
        assertEquals("Passcode", ((TextView) settings.findViewById(R.id.textView6)).getText().toString());
    }

    @Test
    public void theLockScreenVibratesOnlyWithVibrationOnAndClicksOnlyWithSoundOn() {
        // The preferences are written before the lock screen is built, so it reads vibration on
        // and sound off when it starts.
        prefs().edit().putBoolean("vib_flag_app", true).putBoolean("sound_flag_app", false).commit();
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class, new Intent(app(), AppLockActivity.class)).setup().get();
        lock.findViewById(R.id.r1).performClick();
        // One key press should run the system vibrator for 40 ms. soundEnabled is read straight
        // off the lock activity.
        assertEquals(40, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(lock.soundEnabled);
    }

    @Test
    public void aFreezeStopsTheLockUntilItsAlarmSwitchesItOnAgain() {
        // A launcher and one locked package are set up first, and the lock service is created, so
        // that the freeze has a running service to stop.
        LockDevice.installLauncher();
        new LockManager(app()).setAppLockState(app(), "com.example.mail", 1);
        ServiceController<MyAppLockService> service = Robolectric.buildService(MyAppLockService.class).create();
        ApplockSettingActivity activity = open();
        // The time is taken before the click and again after it, which bounds the trigger time
        // whatever delay the click adds. With entry 2 the alarm must fall three hours (3 ×
        // 3,600,000 ms) after one of those instants.
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.rlFreeze).performClick();
        choose(2);
        assertTrue(prefs().getBoolean("isFrozen", false));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 3 * 3600000L && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3 * 3600000L);
        // The alarm's PendingIntent must carry an intent aimed at AlarmReciever, which undoes the
        // freeze when the alarm fires.
        assertEquals(AlarmReciever.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(((TextView) activity.findViewById(R.id.tvFreezeTime)).getText().toString().startsWith("Disabled until "));

        // Services started earlier are cleared, so the next started service can only come from the
        // fired alarm.
        shadowOf((Application) app()).clearStartedServices();
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("isFrozen", true));
        assertTrue(prefs().getBoolean("startApplock", false));
        assertEquals(MyAppLockService.class.getName(), shadowOf((Application) app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void enablingTheLockAgainCancelsTheFreezeAlarmAndStartsTheService() {
        ApplockSettingActivity activity = open();
        activity.findViewById(R.id.rlFreeze).performClick();
        // Entry 1 freezes the lock and schedules an alarm. Entry 0 of the same dialog must cancel
        // that alarm, clear isFrozen and start the service straight away.
        choose(1);
        activity.findViewById(R.id.rlFreeze).performClick();
        choose(0);
        assertEquals(0, shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertFalse(prefs().getBoolean("isFrozen", true));
        assertEquals(MyAppLockService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals("App Lock Enabled", ((TextView) activity.findViewById(R.id.tvFreezeTime)).getText().toString());
    }

    @Test
    public void uninstallProtectionLocksTheInstallerOnlyOnceALockIsSet() {
        ApplockSettingActivity activity = open();
        // Before isSetLock is stored the click must leave uninstallProtection off. Once it is
        // stored, the same click adds the package installer to the locked packages.
        activity.findViewById(R.id.rlUninstallProtection).performClick();
        assertFalse(prefs().getBoolean("uninstallProtection", false));
        prefs().edit().putBoolean("isSetLock", true).commit();
        activity.findViewById(R.id.rlUninstallProtection).performClick();
        assertTrue(new LockManager(app()).getLockedPackages().contains("com.google.android.packageinstaller"));
    }
}
