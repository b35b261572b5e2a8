/*
 * Covers the uninstall protection switch, which is backed by a device admin component and the
 * "uninstall" preference. Turning it on is a three-step chain. Tapping rlstart shows an
 * information dialog, its positive button starts the system's add-device-admin screen for MyAdmin,
 * and that screen's result decides the switch. turnOnAndAnswer plays this whole chain with a
 * chosen result code. The tests then check the switch, the preference and DevicePolicyManager
 * agree for acceptance, refusal and cancelling the dialog.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import krk.deviceadmin.MyAdmin;

@RunWith(RobolectricTestRunner.class)
public class UninstallProtectionTest {
    /**
     * Every field is rebuilt for each test, so the admin state and preferences start out off.
     */
    final UninstallProtectionActivity screen = Robolectric.buildActivity(UninstallProtectionActivity.class).setup().get();
    final DevicePolicyManager policies = screen.getSystemService(DevicePolicyManager.class);
    final ComponentName admin = new ComponentName(screen, MyAdmin.class);
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);

    /** Taps the row, agrees to the information and answers the system's admin screen. */
    void turnOnAndAnswer(int result) {
        screen.findViewById(R.id.rlstart).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the activity started from the dialog's button is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        // The request must name MyAdmin, the same component the assertions ask DevicePolicyManager
        // about.
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The admin is activated before the result is delivered, so DevicePolicyManager already
        // reports it active when the activity handles RESULT_OK.
        if (result == Activity.RESULT_OK) shadowOf(policies).setActiveAdmin(admin);
        shadowOf(screen).receiveResult(ask, result, null);
    }

    boolean switchedOn() {
        return ((CompoundButton) screen.findViewById(R.id.uninstall_toggle)).isChecked();
    }

    @Test
    public void turningItOnActivatesTheAdminAndTurningItOffRemovesIt() {
        turnOnAndAnswer(Activity.RESULT_OK);
        assertTrue(switchedOn());
        assertTrue(prefs.getBoolean("uninstall", false));
        assertTrue(policies.isAdminActive(admin));

        // When already on, a tap turns protection off directly: no dialog is answered here, yet
        // the admin and the preference are both cleared.
        screen.findViewById(R.id.rlstart).performClick();
        assertFalse(policies.isAdminActive(admin));
        assertFalse(prefs.getBoolean("uninstall", true));
    }

    @Test
    public void refusingTheAdminTurnsItBackOff() {
        turnOnAndAnswer(Activity.RESULT_CANCELED);
        assertEquals(screen.getString(R.string.without_permission_protection), ShadowToast.getTextOfLatestToast());
        assertFalse(switchedOn());
        assertFalse(prefs.getBoolean("uninstall", true));
    }

    @Test
    public void cancellingTheInformationTurnsItBackOff() {
        screen.findViewById(R.id.rlstart).performClick();
        // Cancelling, rather than pressing a button, must also leave the switch, the preference
        // and the admin all off.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(switchedOn());
        assertFalse(prefs.getBoolean("uninstall", true));
        assertFalse(policies.isAdminActive(admin));
    }
}
