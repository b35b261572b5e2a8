/*
 * Tests the list of installable apps where packages are picked for locking. On first run the
 * screen asks for a pattern, and a cancelled request closes it. With usage access granted, a
 * tapped app is added to LockManager, and pausing the screen starts the lock service and sets
 * startApplock. Without usage access a tap locks nothing and a dialog appears. The Wi-Fi and
 * Bluetooth rows toggle their own preferences, and no service starts while nothing is locked or
 * while the lock is frozen.
 */
package bravitor.applock;

import static bravitor.applock.LockDevice.app;
import static bravitor.applock.LockDevice.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import helpers.LockManager;
import krk.applock.lockpattern.LockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class ListApplicationActivityTest {

    /**
     * Returns the controller rather than the activity, so that tests can pause and resume the
     * screen themselves.
     */
    private ActivityController<ListApplicationActivity> open() {
        return Robolectric.buildActivity(ListApplicationActivity.class, new Intent(app(), ListApplicationActivity.class)).setup();
    }

    /**
     * Finds an app's position in the list by comparing its package name with each row's AppItem.
     * It throws an AssertionError naming the package when no row matches.
     */
    private static int row(ListView list, String packageName) {
        for (int i = 0; i < list.getCount(); i++) {
            if (packageName.equals(((AppItem) list.getItemAtPosition(i)).packageName)) return i;
        }
        throw new AssertionError(packageName + " not listed");
    }

    private static void tap(ListView list, int position) {
        // The row view is built through the adapter, so the click listener gets a real view for
        // that position, as it would after a tap on a device.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void firstRunAsksForAPatternThenATappedAppIsLockedAndTheServiceStarts() {
        LockDevice.installApp("com.example.mail", "Mail");
        LockDevice.usageAccess(true);
        ActivityController<ListApplicationActivity> controller = open();
        ListApplicationActivity activity = controller.get();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, ask.intent.getAction());
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(prefs().getBoolean("isPattern", false));

        ListView list = activity.findViewById(krk.timerlock.timervault.R.id.listView1);
        tap(list, row(list, "com.example.mail"));
        assertTrue(new LockManager(app()).getLockedPackages().contains("com.example.mail"));

        // Pausing the screen is what starts the lock service, once at least one package is locked.
        controller.pause();
        assertEquals(MyAppLockService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs().getBoolean("startApplock", false));
    }

    @Test
    public void withoutUsageAccessATapLocksNothingAndAsksForAccess() {
        LockDevice.installApp("com.example.mail", "Mail");
        LockDevice.usageAccess(false);
        LockDevice.installUsageAccessSettings();
        prefs().edit().putBoolean("passSet", false).commit();
        ListApplicationActivity activity = open().get();
        ListView list = activity.findViewById(krk.timerlock.timervault.R.id.listView1);
        tap(list, row(list, "com.example.mail"));
        // The main looper is advanced by one second so that delayed work from the tap, such as
        // showing the access dialog, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(new LockManager(app()).getLockedPackages().isEmpty());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theWifiAndBluetoothRowsKeepTheirRadioLocks() {
        LockDevice.usageAccess(true);
        prefs().edit().putBoolean("passSet", false).commit();
        ListApplicationActivity activity = open().get();
        ListView list = activity.findViewById(krk.timerlock.timervault.R.id.listView1);
        // Position 1 is tapped once and position 2 twice. The second pair of taps turns btLock on
        // and off again, while wifiLock stays on, and row 1 keeps the package name "com.wifi".
        tap(list, 1);
        tap(list, 2);
        tap(list, 2);
        assertTrue(prefs().getBoolean("wifiLock", false));
        assertFalse(prefs().getBoolean("btLock", true));
        assertEquals("com.wifi", ((AppItem) list.getItemAtPosition(1)).packageName);
    }

    @Test
    public void refusingToCreateAPatternClosesTheList() {
        ListApplicationActivity activity = open().get();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNothingLockedOrWhileFrozenTheServiceIsNotStarted() {
        prefs().edit().putBoolean("passSet", false).commit();
        ActivityController<ListApplicationActivity> controller = open();
        controller.pause();
        assertFalse(prefs().getBoolean("startApplock", true));
        assertEquals(null, shadowOf(controller.get()).getNextStartedService());

        new LockManager(app()).setAppLockState(app(), "com.example.mail", 1);
        prefs().edit().putBoolean("isFrozen", true).commit();
        // After a package is locked and isFrozen is set, the screen is resumed and paused again so
        // the pause check runs once more. Being frozen must still block the service.
        controller.resume().pause();
        assertEquals(null, shadowOf(controller.get()).getNextStartedService());
    }
}
