/*
 * Drives the first-run screens one at a time under Robolectric. Each test builds an activity with
 * the Intent extras the previous screen would send, clicks through its views, and drains the main
 * looper with idle. It then checks the next started activity, the latest toast and what was
 * written to the default SharedPreferences. Private helpers click dialog text, step the intro
 * pager and answer the permission request directly. The splash tests seed flags and permissions
 * and let the splash run to its end to see where it routes.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The first run, screen by screen, each started with the Intent the screen before it starts it with. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * The exact order matters, since the intro test compares it with assertArrayEquals. The whole
     * set is also granted to stand for a completed first run.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CONTACTS};
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    static <T extends Activity> T show(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start, postCreate and resume, so its views are
        // laid out and clickable on return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void idle() {
        // Advances the paused main looper's clock by one second, running every task posted or
        // delayed within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The next screen the activity started (the system's permission dialog is not one). */
    static String next(Activity activity) {
        // getNextStartedActivity consumes the queue. The loop skips intents without a component
        // and returns the first explicit one, or null once the queue is empty.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) return next.getComponent().getClassName();
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // --- choose the app language

    @Test
    public void thePickedLanguageIsSavedAndTheIntroOpensInIt() {
        SelectAppLanguageActivity language = show(SelectAppLanguageActivity.class, new Intent().putExtra("isFromHome", false));
        RecyclerView list = language.findViewById(R.id.rvLanguage);
        // Scrolling first makes the RecyclerView bind position 4; otherwise
        // findViewHolderForAdapterPosition can return null for an off-screen row.
        list.scrollToPosition(4);
        idle();
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.layView).performClick(); // Deutsch
        language.findViewById(R.id.buttonSave).performClick();
        idle();
        // The same Intent is handed to the next activity below, so every extra the language screen
        // set reaches the intro.
        Intent intro = shadowOf(language).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(prefs.getBoolean("isLangSet", false));
        assertEquals("de", prefs.getString(app.getString(R.string.pref_key_langCode), ""));
        AppIntroActivity next = show(AppIntroActivity.class, intro);
        // FragmentStateAdapter tags its fragments "f" plus the item id, so "f0" is the first
        // slide.
        ViewGroup page = (ViewGroup) next.getSupportFragmentManager().findFragmentByTag("f0").requireView();
        // The first slide's title read in German shows the saved locale took effect in the next
        // screen.
        assertEquals("Verstecke deine Dateien hinter einer Uhr", ((TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void saveWithoutAPickAsksForOneAndFromTheSettingsItRestartsTheApp() {
        SelectAppLanguageActivity language = show(SelectAppLanguageActivity.class, new Intent().putExtra("isFromHome", false));
        language.findViewById(R.id.buttonSave).performClick();
        idle();
        assertEquals(app.getString(R.string.please_select), ShadowToast.getTextOfLatestToast());
        // Without a pick, only a toast appears and no screen is started.
        assertNull(next(language));

        // commit writes synchronously, so the activity built next reads these values. The list's
        // position 3 is picked without scrolling because it is already bound on screen.
        prefs.edit().putString(app.getString(R.string.pref_key_langCode), "en").putBoolean("isLangSet", true).commit();
        SelectAppLanguageActivity fromHome = show(SelectAppLanguageActivity.class, new Intent().putExtra("isFromHome", true));
        ((RecyclerView) fromHome.findViewById(R.id.rvLanguage)).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.layView).performClick(); // Français
        fromHome.findViewById(R.id.buttonSave).performClick();
        // Saving from home opens a confirmation dialog, and its yes text is clicked.
        clickText(ShadowDialog.getLatestDialog(), app.getString(R.string.yes));
        idle();
        Intent restart = shadowOf(fromHome).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the restarted splash replace the whole old task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("fr", prefs.getString(app.getString(R.string.pref_key_langCode), ""));
    }

    private static void clickText(Dialog dialog, String text) {
        // Goes from the dialog's content frame to its layout root, then clicks every direct
        // TextView child whose text equals the given one. Nested views are not searched.
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        root = (ViewGroup) root.getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) child.performClick();
        }
    }

    // --- intro and permissions

    private static void pressSlideButton(AppIntroActivity intro) {
        int page = ((ViewPager2) intro.findViewById(R.id.viewPager1)).getCurrentItem();
        // The fragment for the current page is found by the same "f" plus position tag.
        intro.getSupportFragmentManager().findFragmentByTag("f" + page).requireView().findViewById(R.id.btn_grant_permission).performClick();
        idle();
    }

    private AppIntroActivity introAtThePermissionSlide() {
        AppIntroActivity intro = show(AppIntroActivity.class, new Intent().putExtra("isFromSplash", true));
        // Three presses move from slide 0 to slide 3. The fourth press, on the permission slide,
        // makes the request.
        for (int i = 0; i < 3; i++) pressSlideButton(intro);
        assertEquals(3, ((ViewPager2) intro.findViewById(R.id.viewPager1)).getCurrentItem());
        pressSlideButton(intro);
        return intro;
    }

    private static void answer(AppIntroActivity intro, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // The grant goes to the shadow application, so later permission checks see it. The results
        // array starts as zeros, which equal PERMISSION_GRANTED, and is filled with
        // PERMISSION_DENIED (-1) only when refusing.
        if (allow) shadowOf(intro.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        if (!allow) java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // The result callback is called by hand, since no system dialog is shown here.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    @Test
    public void theSlidesPageOnAndTheLastAsksForThePermissionsThenOpensThePasswordScreen() {
        AppIntroActivity intro = introAtThePermissionSlide();
        assertArrayEquals(PERMISSIONS, shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        answer(intro, true);
        Intent password = shadowOf(intro).getNextStartedActivity();
        assertEquals(StartSetPasswordActivity.class.getName(), password.getComponent().getClassName());
        // The default is true, so a missing extra fails the check.
        assertFalse(password.getBooleanExtra("fromSetting", true));
        assertTrue(prefs.getBoolean("AppIntro", false));
    }

    @Test
    public void refusedPermissionsHoldTheIntro() {
        AppIntroActivity intro = introAtThePermissionSlide();
        answer(intro, false);
        assertEquals(app.getString(R.string.grant_permission_to_move), ShadowToast.getTextOfLatestToast());
        assertNull(next(intro));
        assertFalse(prefs.getBoolean("AppIntro", false));
    }

    // --- password and security question

    @Test
    public void thePasswordTypedTwiceAndTheQuestionAreSavedAndTheEmailScreenOpens() {
        StartSetPasswordActivity start = show(StartSetPasswordActivity.class, new Intent().putExtra("fromSetting", false));
        type(start, R.id.new_pwd, "4321");
        type(start, R.id.repeat_pwd, "4321");
        start.findViewById(R.id.create_btn).performClick();
        idle();
        // Matching passwords reveal llOp2, the question-and-answer step.
        assertEquals(View.VISIBLE, start.findViewById(R.id.llOp2).getVisibility());
        type(start, R.id.et_que, "First pet?");
        type(start, R.id.et_ans, "Rex");
        start.findViewById(R.id.save_btn).performClick();
        idle();
        Intent email = shadowOf(start).getNextStartedActivity();
        assertEquals(SetEmailActivity.class.getName(), email.getComponent().getClassName());
        assertFalse(email.getBooleanExtra("fromReset", true));
        // The password is stored as its md5Hex digest, not as typed.
        assertEquals(ClockActivity.md5Hex("4321"), prefs.getString("mpass", ""));
        assertEquals("First pet?", prefs.getString("seq_question", ""));
        assertEquals("Rex", prefs.getString("seq_answer", ""));
        assertFalse(prefs.getBoolean("isFirstTime", true));
        // Finishing the first run creates these three folders under locker1762 in the app's
        // private files directory.
        for (String folder : new String[]{"Pictures", "Videos", "Files"}) {
            assertTrue(new File(app.getFilesDir(), "locker1762/" + folder).isDirectory());
        }
    }

    @Test
    public void passwordsThatDifferAndAnEmptyQuestionOrAnswerAreRefused() {
        StartSetPasswordActivity start = show(StartSetPasswordActivity.class, new Intent().putExtra("fromSetting", false));
        type(start, R.id.new_pwd, "4321");
        type(start, R.id.repeat_pwd, "1234");
        start.findViewById(R.id.create_btn).performClick();
        idle();
        assertEquals(app.getString(R.string.reenter_correct_password), ShadowToast.getTextOfLatestToast());
        // A mismatch keeps the password step, llOp1, on screen.
        assertEquals(View.VISIBLE, start.findViewById(R.id.llOp1).getVisibility());
        // Save is pressed first with no question, then with a question but no answer, and each
        // case gets its own toast.
        start.findViewById(R.id.save_btn).performClick();
        assertEquals(app.getString(R.string.enter_question), ShadowToast.getTextOfLatestToast());
        type(start, R.id.et_que, "First pet?");
        start.findViewById(R.id.save_btn).performClick();
        idle();
        assertEquals(app.getString(R.string.enter_answer), ShadowToast.getTextOfLatestToast());
        assertNull(next(start));
        // isFirstTime stays at its default, so the splash would still send the user back here.
        assertTrue(prefs.getBoolean("isFirstTime", true));
    }

    @Test
    public void fromTheSettingsTheNewPasswordIsReturned() {
        StartSetPasswordActivity start = show(StartSetPasswordActivity.class, new Intent().putExtra("fromSetting", true));
        type(start, R.id.new_pwd, "9876");
        type(start, R.id.repeat_pwd, "9876");
        start.findViewById(R.id.create_btn).performClick();
        type(start, R.id.et_que, "City?");
        type(start, R.id.et_ans, "Oslo");
        start.findViewById(R.id.save_btn).performClick();
        idle();
        // From the settings the screen returns RESULT_OK with the plain password in "pass" instead
        // of opening the email screen. The answer is still saved.
        assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
        assertEquals("9876", shadowOf(start).getResultIntent().getStringExtra("pass"));
        assertEquals("Oslo", prefs.getString("seq_answer", ""));
    }

    // --- recovery email

    @Test
    public void aValidEmailIsSavedAndTheClockOpens() {
        SetEmailActivity email = show(SetEmailActivity.class, new Intent().putExtra("fromReset", false));
        // The spaces around the address are trimmed before saving.
        type(email, R.id.editText1, " owner@example.com ");
        email.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals(ClockActivity6.class.getName(), next(email));
        assertEquals("owner@example.com", prefs.getString("regEmail", ""));
    }

    @Test
    public void aMalformedOrEmptyEmailIsRefusedAndFromResetItReturns() {
        SetEmailActivity email = show(SetEmailActivity.class, new Intent().putExtra("fromReset", false));
        // The three wrong inputs are empty, no domain, and no "@".
        for (String wrong : new String[]{"", "owner@", "owner example.com"}) {
            type(email, R.id.editText1, wrong);
            email.findViewById(R.id.btn_next).performClick();
            idle();
            assertEquals(app.getString(R.string.enter_valid_mail), ShadowToast.getTextOfLatestToast());
        }
        assertNull(next(email));
        // contains checks that not even an empty value was written for any wrong input.
        assertFalse(prefs.contains("regEmail"));

        SetEmailActivity fromReset = show(SetEmailActivity.class, new Intent().putExtra("fromReset", true));
        type(fromReset, R.id.editText1, "new@example.com");
        fromReset.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(fromReset).getResultCode());
        // From reset, a valid address finishes the screen with RESULT_OK and starts nothing.
        assertTrue(fromReset.isFinishing());
        assertNull(next(fromReset));
    }

    // --- splash routing

    /** Runs the splash to its end: its network look-ups fail on worker threads, so real time is let pass too. */
    private String splashGoesTo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SplashScreenActivity splash = show(SplashScreenActivity.class, new Intent());
        // Each round sleeps 50 ms of real time for the worker threads, then advances the looper by
        // 250 ms. That is at most 5 s of wall time and 25 s of looper time, ending as soon as the
        // splash finishes.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return next(splash);
    }

    @Test
    public void afterACompletedFirstRunTheSplashOpensTheClock() throws Exception {
        // All three first-run flags plus every permission mean nothing is left to set up.
        prefs.edit().putBoolean("isLangSet", true).putBoolean("AppIntro", true).putBoolean("isFirstTime", false).commit();
        shadowOf(app).grantPermissions(PERMISSIONS);
        assertEquals(ClockActivity6.class.getName(), splashGoesTo());
    }

    @Test
    public void theSplashGoesBackToTheIntroWithAPermissionMissingAndToThePasswordBeforeItIsSet() throws Exception {
        // isFirstTime is left unset, so the password screen comes first. Then denying CAMERA alone
        // sends the next splash back to the intro even though AppIntro is true, so permissions are
        // checked again on every splash run.
        prefs.edit().putBoolean("isLangSet", true).putBoolean("AppIntro", true).commit();
        shadowOf(app).grantPermissions(PERMISSIONS);
        assertEquals(StartSetPasswordActivity.class.getName(), splashGoesTo());
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertEquals(AppIntroActivity.class.getName(), splashGoesTo());
    }
}
