/*
 * Robolectric tests of the face-down feature. In SettingActivity the user turns it on and picks in
 * ActionChooserDialog what laying the phone face down does; a page such as TimerAutostartActivity
 * or ExpandIntruderActivity then gets an accelerometer event and starts the chosen target over the
 * home screen. An accelerometer must be added to the shadow SensorManager, or the toggle refuses
 * to turn on. Further tests check that Settings registers and drops its own listener with its
 * lifecycle, and that the chooser survives recreation.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FaceDownTest {
    final SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    /**
     * The sensor exists for the manager only once chooseAction or a test adds it.
     */
    final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** In Settings: face down on, then the action picked in ActionChooserDialog (0 close, 1 another app, 2 website). */
    SettingActivity chooseAction(int item) {
        // Added before Settings opens, so the face-down toggle finds an accelerometer.
        shadowOf(sensors).addSensor(accelerometer);
        SettingActivity settings = SettingActivityTest.openSettings();
        SettingActivityTest.tap(settings, R.id.rlFaceDown);
        SettingActivityTest.tap(settings, R.id.rlFaceDownAction);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(item);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the follow-up dialog show: the URL entry for 2,
        // the app list for 1.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** The phone is laid face down while a page is open; Settings' own listener is left out. */
    void turnFaceDown(Class<?> page) {
        // The listeners are copied first, so unregistering does not change the list being walked.
        // Listeners are told apart by the class that encloses them, so only the page's own
        // listeners remain.
        for (SensorEventListener listener : new ArrayList<>(shadowOf(sensors).getListeners())) {
            if (listener.getClass().getEnclosingClass() != page) sensors.unregisterListener(listener);
        }
        // x and y at 0 with z at −9.6 is close to −g on z, the reading with the screen facing
        // down.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0f, 0f, -9.6f}).build());
    }

    /** The last screen started (the target), after the home screen was started under it. */
    static Intent targetOverHome(SettingActivity any) {
        // getNextStartedActivity hands out the most recent intent first, so the target comes out
        // before the home intent that was started ahead of it.
        Intent target = shadowOf(any).getNextStartedActivity();
        assertTrue(shadowOf(any).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        return target;
    }

    @Test
    public void faceDownOpensTheChosenWebsite() {
        SettingActivity settings = chooseAction(2);
        AlertDialog urlDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(urlDialog).getView()).setText("example.com");
        urlDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertTrue(prefs.getBoolean("faceDown", false));
        // selectedPos stores the index of the chosen action, 2 for a website.
        assertEquals(2, prefs.getInt("selectedPos", 0));

        // The page is set up only so that its listener exists; turnFaceDown removes every other
        // listener, Settings' included, before sending the event.
        Robolectric.buildActivity(TimerAutostartActivity.class).setup();
        turnFaceDown(TimerAutostartActivity.class);
        Intent web = targetOverHome(settings);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com", web.getDataString());
    }

    @Test
    public void faceDownOpensTheAppPickedFromTheList() {
        // A launcher activity of a made-up package is registered so it shows up in the chooser's
        // app list.
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, launcher);
        SettingActivity settings = chooseAction(1);
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.lvApp);
        // The list order is not fixed, so the row is found by its package name.
        for (int i = 0; i < apps.getCount(); i++) {
            if (((ApplicationInfo) apps.getItemAtPosition(i)).packageName.equals("com.example.notes")) shadowOf(apps).performItemClick(i);
        }
        // selectedPos 1 means another app was chosen.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(settings).getInt("selectedPos", 0));

        Robolectric.buildActivity(ExpandIntruderActivity.class).setup();
        turnFaceDown(ExpandIntruderActivity.class);
        assertEquals(notes, targetOverHome(settings).getComponent());
    }

    /** How many of Settings' own sensor listeners are registered. */
    int settingsListeners() {
        int count = 0;
        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            // Settings' listeners are recognised by their enclosing class.
            if (listener.getClass().getEnclosingClass() == SettingActivity.class) count++;
        }
        return count;
    }

    @Test
    public void faceDownTurnedOnInSettingsStopsListeningWhenTheScreenStops() {
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        // Turning the toggle on registers exactly one listener, and stopping the screen removes
        // it.
        SettingActivityTest.tap(controller.get(), R.id.rlFaceDown);
        assertEquals(1, settingsListeners());
        controller.pause().stop();
        assertEquals(0, settingsListeners());
    }

    @Test
    public void faceDownTurnedOffInSettingsIsNotListenedToOnResume() {
        shadowOf(sensors).addSensor(accelerometer);
        // faceDown starts on, so the tap turns it off; a later pause and resume must not register
        // a listener again.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("faceDown", true).commit();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivityTest.tap(controller.get(), R.id.rlFaceDown);
        controller.pause().resume();
        assertEquals(0, settingsListeners());
    }

    @Test
    public void theActionChooserIsShownAgainAfterARotation() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivityTest.tap(controller.get(), R.id.rlFaceDownAction);
        // Recreating the activity simulates a rotation. The new instance must show the chooser
        // again, and item 0 (close) then stores CLS_APP under CloseAppIns.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CLS_APP", PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("CloseAppIns", ""));
    }

    @Test
    public void withoutAnAccelerometerFaceDownSaysSoAndStaysOff() {
        // No accelerometer is added here, so the toggle shows the toast and stays unchecked.
        SettingActivity settings = SettingActivityTest.openSettings();
        SettingActivityTest.tap(settings, R.id.rlFaceDown);
        assertEquals(settings.getString(R.string.accelerometer_sensor_is_not_present_to_avail_this_function), ShadowToast.getTextOfLatestToast());
        assertFalse(((CompoundButton) settings.findViewById(R.id.face_btn)).isChecked());
    }
}
