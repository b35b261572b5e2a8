/*
 * Exercises the service that watches which app is in front. Each test seeds locked packages
 * through LockManager and starts the service. It then feeds MOVE_TO_FOREGROUND usage events to the
 * shadow UsageStatsManager and reads which activity the service started from the application's
 * queue of started activities. Except in the first test, the service's own timer is cancelled and
 * its monitor task is run by hand, so every check is one synchronous look. The static
 * lockedPackages and currentPackage are shared state that the tests read or change directly.
 */
package bravitor.applock;

import static bravitor.applock.LockDevice.app;
import static bravitor.applock.LockDevice.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import helpers.LockManager;
import krk.applock.lockpattern.LockPatternActivity;
import utils.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class MyAppLockServiceTest {
    /**
     * Set by startService; while it is null, stopService has nothing to destroy.
     */
    private ServiceController<MyAppLockService> service;

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    private void startService(String... locked) {
        LockDevice.installLauncher();
        // State 1 marks the package as locked; the launcher is installed first so the home screen
        // resolves.
        for (String packageName : locked) new LockManager(app()).setAppLockState(app(), packageName, 1);
        service = Robolectric.buildService(MyAppLockService.class, new Intent(app(), MyAppLockService.class)).create().startCommand(0, 1);
    }

    private static void bringToFront(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // Timestamped 1 ms before now so that a query of recent events ending at the current time
        // includes it.
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** One look at the app in front, as the service's timer takes every 500 ms (the timer itself is stopped). */
    private Intent check() {
        // Cancelled before the run so that this synchronous run is the only one; Timer.cancel on
        // an already cancelled timer does nothing.
        service.get().monitorTimer.cancel();
        service.get().monitorTask.run();
        // getNextStartedActivity removes the intent it returns, so each check sees only what this
        // run started, and null means nothing was started.
        return shadowOf((Application) app()).getNextStartedActivity();
    }

    @Test
    public void whenALockedAppComesToTheFrontTheLockScreenOpensOverIt() throws Exception {
        LockDevice.installApp("com.example.mail", "Mail");
        startService("com.example.mail");
        assertEquals(HelperService.class.getName(), shadowOf((Application) app()).getNextStartedService().getComponent().getClassName());
        bringToFront("com.example.mail");
        Intent started = null;
        // Here the real timer runs on its own thread, so the test polls every 100 ms, up to 30
        // tries (3 s), until the lock screen has been started.
        for (int i = 0; i < 30 && started == null; i++) {
            Thread.sleep(100);
            started = shadowOf((Application) app()).getNextStartedActivity();
        }
        assertEquals(AppLockActivity.class.getName(), started.getComponent().getClassName());
        // Activities started from a service need FLAG_ACTIVITY_NEW_TASK, because there is no
        // calling task to join.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("com.example.mail", MyAppLockService.currentPackage);
    }

    @Test
    public void theHelperServiceStaysInTheForegroundOnAChannelTheSystemShows() {
        HelperService helper = Robolectric.buildService(HelperService.class).create().startCommand(0, 1).get();
        Notification ongoing = shadowOf(helper).getLastForegroundNotification();
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // A channel with IMPORTANCE_NONE would hide the ongoing notification, so the channel the
        // foreground notification names must have some other importance.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, manager.getNotificationChannel(ongoing.getChannelId()).getImportance());
    }

    @Test
    public void anAppThatIsNotLockedOrTheHomeScreenIsLeftAlone() {
        startService("com.example.mail");
        bringToFront("com.example.notes");
        // Neither an app that is not locked nor the launcher installed by startService may start
        // anything.
        assertNull(check());
        bringToFront("com.example.launcher");
        assertNull(check());
    }

    @Test
    public void withAPatternLockThePatternScreenComparesForThatApp() {
        prefs().edit().putBoolean("isPattern", true).putBoolean("stealthMode", true).commit();
        startService("com.example.mail");
        bringToFront("com.example.mail");
        Intent started = check();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, started.getAction());
        assertEquals("com.example.mail", started.getStringExtra("packName"));
        assertTrue(started.getBooleanExtra("isStealthMode", false));
        assertNotNull(started.getParcelableExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, PendingIntent.class));
    }

    @Test
    public void anUnlockedAppStaysOpenUntilTheHomeScreenComesBackThenItIsLockedAgain() {
        startService("com.example.mail");
        bringToFront("com.example.mail");
        assertNotNull(check());
        // The unlock broadcast names the package, and idling the main looper delivers it to the
        // service.
        app().sendBroadcast(new Intent(ImageUtils.ACTION_UNLOCK_PACKAGE).putExtra("packName", "com.example.mail"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(check());
        bringToFront("com.example.launcher");
        // Seeing the launcher ends the unlock; this check's result is not asserted.
        check();
        bringToFront("com.example.mail");
        assertNotNull(check());
    }

    @Test
    public void withReLockAfterScreenOffTheHomeScreenDoesNotLockItAgain() {
        prefs().edit().putBoolean("immediately", false).commit();
        startService("com.example.mail");
        bringToFront("com.example.mail");
        assertNotNull(check());
        // Removing the package from lockedPackages directly marks it unlocked, without going
        // through the lock screen.
        MyAppLockService.lockedPackages.remove("com.example.mail");
        bringToFront("com.example.launcher");
        check();
        bringToFront("com.example.mail");
        // With "immediately" false, the trip to the home screen does not lock the app again, so no
        // lock screen follows.
        assertNull(check());
    }

    @Test
    public void withNothingLockedOrOnAStopTheServiceEnds() {
        startService();
        // With no locked package, the service stops itself at once.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Cleared so the next startService can take the field; @After then destroys only the
        // second service.
        service = null;
        startService("com.example.mail");
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // ACTION_STOP_SERVICE, delivered by idling the main looper, stops the service even while a
        // package is locked.
        app().sendBroadcast(new Intent(ImageUtils.ACTION_STOP_SERVICE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
