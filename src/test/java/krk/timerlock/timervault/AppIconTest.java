/*
 * Checks how the icon choice and the hide-icon switch change the launcher entries that the package
 * manager returns for the app. Each test drives the real activities by clicking their views. It
 * then reads the enabled MAIN/LAUNCHER activities through launcherEntries, along with the default
 * preferences the activities write. Throughout, the app shows exactly one entry named
 * MainLauncher_iconN, or none while it is hidden.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppIconTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The launcher entries the home screen shows for this app. */
    List<String> launcherEntries() {
        List<String> names = new ArrayList<>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // Keeps only the simple class name after the last dot, so a.b.MainLauncher_icon1
            // becomes MainLauncher_icon1.
            names.add(info.activityInfo.name.substring(info.activityInfo.name.lastIndexOf('.') + 1));
        }
        return names;
    }

    void pickIcon(int frameId) {
        // A fresh activity is built for each pick, so the click alone must apply the icon.
        Robolectric.buildActivity(TimerChangeAppIconActivity.class).setup().get().findViewById(frameId).performClick();
    }

    @Test
    public void pickingAnIconLeavesOnlyItsLauncherEntry() {
        // Before any pick, the first icon is the only entry.
        assertEquals(Collections.singletonList("MainLauncher_icon1"), launcherEntries());
        pickIcon(R.id.flIcon2);
        // Frames are counted from 0 and icons from 1: flIcon2 selects MainLauncher_icon3, stores 3
        // under "isFirstLauncher" and shows ivTick2.
        assertEquals(Collections.singletonList("MainLauncher_icon3"), launcherEntries());
        assertEquals(3, prefs.getInt("isFirstLauncher", 1));
        // A newly built activity reads the stored choice back to place its tick.
        TimerChangeAppIconActivity again = Robolectric.buildActivity(TimerChangeAppIconActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ivTick2).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ivTick0).getVisibility());
    }

    @Test
    public void hidingTheIconLeavesNoLauncherEntryAndTheDialCodeOpensTheApp() {
        HideAppIconActivity hide = Robolectric.buildActivity(HideAppIconActivity.class).setup().get();
        hide.findViewById(R.id.btn_hideicon_switch).performClick();
        assertTrue(prefs.getBoolean("hideappicon", false));
        assertTrue(launcherEntries().isEmpty());
        assertEquals("Enabled", ((TextView) hide.findViewById(R.id.txt_hideicon)).getText().toString());

        // Dialling ##1234 as an outgoing call is the way back into the hidden app: the receiver
        // starts SplashScreenActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "##1234"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getPackageName() + ".SplashScreenActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A second click on the same switch unhides the app and brings back the default icon's
        // entry.
        hide.findViewById(R.id.btn_hideicon_switch).performClick();
        assertFalse(prefs.getBoolean("hideappicon", true));
        assertEquals(Collections.singletonList("MainLauncher_icon1"), launcherEntries());
    }

    @Test
    public void anIconPickedWhileHiddenStaysHidden() {
        Robolectric.buildActivity(HideAppIconActivity.class).setup().get().findViewById(R.id.btn_hideicon_switch).performClick();
        // Picking flIcon4 while hidden must not re-enable any entry.
        pickIcon(R.id.flIcon4);
        assertTrue(launcherEntries().isEmpty());
        assertTrue(prefs.getBoolean("hideappicon", false));
    }

    @Test
    public void theAutostartPagesRowAndTheHidePageKeepTheChosenIconInStep() {
        pickIcon(R.id.flIcon3);
        // The autostart page has its own switch with the same id, and it hides the app the same
        // way.
        Robolectric.buildActivity(TimerAutostartActivity.class).setup().get().findViewById(R.id.btn_hideicon_switch).performClick();
        assertTrue(launcherEntries().isEmpty());
        HideAppIconActivity hide = Robolectric.buildActivity(HideAppIconActivity.class).setup().get();
        // The hide page's switch shows the hidden state that was set from the other page.
        assertTrue(((CompoundButton) hide.findViewById(R.id.switch_hideicon)).isChecked());
        hide.findViewById(R.id.btn_hideicon_switch).performClick();
        // Unhiding restores the icon picked earlier (flIcon3, hence icon4), not the default.
        assertEquals(Collections.singletonList("MainLauncher_icon4"), launcherEntries());
    }
}
