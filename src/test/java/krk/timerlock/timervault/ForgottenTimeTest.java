/*
 * Checks the security-question screen reached from the clock when the secret time is forgotten.
 * Before each test the question, answer, email and time 3:30 are seeded in the default
 * preferences, and the time's hash is stored in the "passcode" preferences. The test then types
 * answers into et_ans and presses save. A right answer opens ChangeClockActivity with isForgot.
 * Wrong answers lead to the mail option, which is sent to a LocalMailServer on a free local port
 * by pointing the static MailSender.port at it.
 */
package krk.timerlock.timervault;

import static krk.timerlock.timervault.ClockHands.enter;
import static krk.timerlock.timervault.ClockHands.open;
import static krk.timerlock.timervault.ClockHands.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import ads.MailSender;
import mailserver.LocalMailServer;

/** Forgotten time: ResetActivity as the clock opens it on 10:10 (the stored time 3:30 in its extras). */
@RunWith(RobolectricTestRunner.class)
public class ForgottenTimeTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    ResetActivity reset;

    @Before
    public void openTheResetScreen() {
        // AsyncTasks run inline on the thread that executes them, so work they do finishes within
        // the click or idle and its toast can be asserted straight after.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs.edit().putString("seq_question", "First pet?").putString("seq_answer", "Rex")
                .putString("regEmail", "owner@example.com").putInt("hour", 3).putInt("minute", 30).commit();
        // The stored value is hashPasscode(3, 30), the same form the first test later compares
        // against for 7:20.
        app.getSharedPreferences("passcode", 0).edit().putString("storedPassword", ClockActivity.hashPasscode(3, 30)).commit();
        Intent intent = new Intent(app, ResetActivity.class).putExtra("intent_cache_passcode1", 3).putExtra("intent_cache_passcode2", 30);
        reset = Robolectric.buildActivity(ResetActivity.class, intent).setup().get();
    }

    private void answer(String text) {
        ((EditText) reset.findViewById(R.id.et_ans)).setText(text);
        reset.findViewById(R.id.save_btn).performClick();
        // Draining the main looper lets toasts and started activities from the click show up
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRightAnswerLetsANewTimeBeSetWithoutTheOldOne() {
        // Lowercase "rex" is accepted against the saved "Rex".
        answer("rex");
        Intent change = shadowOf(reset).getNextStartedActivity();
        assertEquals(ChangeClockActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra("isForgot", false));
        ActivityController<ChangeClockActivity> controller = open(ChangeClockActivity.class, change);
        // 7:20 is given twice, with no step asking for the old 3:30 first.
        enter(controller.get(), 7, 20);
        enter(controller.get(), 7, 20);
        pass(1000);
        assertEquals(ClockActivity6.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        assertEquals(ClockActivity.hashPasscode(7, 20), app.getSharedPreferences("passcode", 0).getString("storedPassword", ""));
        assertEquals(7, prefs.getInt("hour", 0));
    }

    @Test
    public void withNoSavedAnswerNoWordIsAccepted() {
        // With the saved answer removed, the activity is rebuilt from the same Intent so it reads
        // the preferences again, and even "default" is refused.
        prefs.edit().remove("seq_answer").commit();
        reset = Robolectric.buildActivity(ResetActivity.class, reset.getIntent()).setup().get();
        answer("default");
        assertEquals(app.getString(R.string.incorrect_answer), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @Test
    public void threeWrongAnswersOfferTheEmailThatSendsTheSecretTime() throws Exception {
        int port;
        // Binding port 0 picks a free port. The socket closes before the mail server takes that
        // port.
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        File eml = new File(folder.getRoot(), "received.eml");
        LocalMailServer server = new LocalMailServer(port, eml);
        server.start();
        // The static port is shared by every test, so the finally block restores the default.
        MailSender.port = port;
        try {
            View mail = reset.findViewById(R.id.llMail);
            // A blank answer only prompts for input and is not counted. Mail stays hidden after
            // "Max" and "Bello", and "Rex " with its trailing space is the third wrong answer that
            // shows it.
            answer("   ");
            assertEquals(app.getString(R.string.enter_answer), ShadowToast.getTextOfLatestToast());
            answer("Max");
            answer("Bello");
            assertEquals(View.GONE, mail.getVisibility());
            answer("Rex ");
            assertEquals(View.VISIBLE, mail.getVisibility());
            assertNull(shadowOf(reset).getNextStartedActivity());
            reset.findViewById(R.id.send_btn).performClick();
            // button1 in the latest dialog confirms the send.
            ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.email_sent_successfully), ShadowToast.getTextOfLatestToast());
            String received = new String(Files.readAllBytes(eml.toPath()));
            assertTrue(received.contains("To: owner@example.com"));
            // The received message ends with the stored time 3:30.
            assertTrue(received.trim().endsWith("3:30"));
        } finally {
            server.stop();
            MailSender.port = LocalMailServer.DEFAULT_PORT;
        }
    }

    @Test
    public void aMailTheServerNeverTakesAsksToTryAgain() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        // The send fails because no server listens on this port, and the screen answers with the
        // tryAgain toast.
        MailSender.port = port; // nothing listens there
        try {
            answer("Max");
            answer("Bello");
            answer("Rex ");
            reset.findViewById(R.id.send_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.tryAgain), ShadowToast.getTextOfLatestToast());
        } finally {
            MailSender.port = LocalMailServer.DEFAULT_PORT;
        }
    }
}
