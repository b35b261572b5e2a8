/*
 * Tests the receiver of outgoing calls. With hideappicon on, dialling ##1234 stops the call and
 * opens SplashScreenActivity; other numbers, or the same code with the icon visible, leave the
 * number unchanged. dial sends an ordered broadcast whose final receiver records the result data
 * left by the receivers before it.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dial code: an outgoing call to "##" + the secret code (MySecretCodeReceiver, declared in the manifest). */
@RunWith(RobolectricTestRunner.class)
public class DialCodeTest {
    final Application app = RuntimeEnvironment.getApplication();
    String dialled;

    /** Dials the number and returns the number the call goes on with (null: the call was stopped). */
    private String dial(String number) {
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // The number is also the initial result data. A receiver that stops the call sets it to
        // null, and the final receiver sees that.
        app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dialled = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // The broadcast is delivered on the main looper, so it is idled before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        return dialled;
    }

    @Test
    public void withTheIconHiddenTheCodeOpensTheAppInsteadOfCalling() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hideappicon", true).commit();
        assertNull(dial("##1234"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void otherNumbersOrAVisibleIconLetTheCallGoOn() {
        assertEquals("##1234", dial("##1234"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hideappicon", true).commit();
        // ##1235 differs by one digit and goes through even with the icon hidden.
        assertEquals("##1235", dial("##1235"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
