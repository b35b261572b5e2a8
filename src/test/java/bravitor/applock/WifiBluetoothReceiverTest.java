/*
 * Checks the receiver that guards the Wi-Fi and Bluetooth radios. Each test turns a radio on
 * through its shadow, broadcasts the matching state change, advances the main looper and reads the
 * activity the receiver started, if any. The prefs "wifiLock" and "btLock" switch each guard on,
 * and "isPattern" picks the pattern screen over AppLockActivity. "wifiDisabled" set to false lets
 * one turn-on of Wi-Fi through; a disabled-state broadcast sets it back to true.
 */
package bravitor.applock;

import static bravitor.applock.LockDevice.app;
import static bravitor.applock.LockDevice.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import krk.applock.lockpattern.LockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class WifiBluetoothReceiverTest {

    private static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /** The user turns Wi-Fi on: the system broadcasts the new state, and the receiver's 1 s check passes. */
    private static Intent turnWifiOn() {
        wifi().setWifiEnabled(true);
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns null when the receiver started nothing; the call also removes the intent from
        // the queue.
        return shadowOf((Application) app()).getNextStartedActivity();
    }

    private static Intent turnBluetoothOn() {
        BluetoothAdapter.getDefaultAdapter().enable();
        // The broadcast carries STATE_TURNING_ON, the first state reported while Bluetooth comes
        // up, not STATE_ON.
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf((Application) app()).getNextStartedActivity();
    }

    @Test
    public void withTheWifiLockTurningWifiOnIsRevertedAndTheLockScreenShows() {
        prefs().edit().putBoolean("wifiLock", true).commit();
        Intent lock = turnWifiOn();
        // The receiver has switched Wi-Fi back off within the one second the looper was advanced.
        assertFalse(wifi().isWifiEnabled());
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("wifiLock", false));
    }

    @Test
    public void withTheBluetoothLockTurningBluetoothOnIsRevertedAndTheLockScreenShows() {
        prefs().edit().putBoolean("btLock", true).commit();
        Intent lock = turnBluetoothOn();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("btLock", false));
    }

    @Test
    public void withoutTheLockOrRightAfterAnUnlockTheRadioStaysOn() {
        // Without "wifiLock", the receiver leaves Wi-Fi on and starts nothing.
        assertNull(turnWifiOn());
        assertTrue(wifi().isWifiEnabled());
        // "wifiDisabled" false is the value the pattern screen writes after a Wi-Fi unlock, and it
        // lets this turn-on through.
        prefs().edit().putBoolean("wifiLock", true).putBoolean("wifiDisabled", false).commit();
        assertNull(turnWifiOn());
        assertTrue(wifi().isWifiEnabled());
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        // A disabled-state broadcast sets "wifiDisabled" again, so the next turn-on is guarded.
        assertTrue(prefs().getBoolean("wifiDisabled", false));
    }

    @Test
    public void withAPatternLockThePatternScreenShowsForTheRadio() {
        prefs().edit().putBoolean("btLock", true).putBoolean("isPattern", true).putBoolean("stealthMode", true).commit();
        Intent lock = turnBluetoothOn();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, lock.getAction());
        // Bluetooth has no package of its own; the pattern screen receives it under the name
        // "com.bt" in packName.
        assertEquals("com.bt", lock.getStringExtra("packName"));
        assertTrue(lock.getBooleanExtra("btLock", false));
        assertTrue(lock.getBooleanExtra("isStealthMode", false));
    }
}
