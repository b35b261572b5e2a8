/*
 * Runs the app the way a launcher and a user would and records the screens it reaches, so startup
 * can be looked at rather than asserted. launch owns the activity controllers: each newly started
 * component replaces the current one, and the loop ends only after a run of polls with nothing
 * new. allowRequestedPermissions acts on the current activity, and screenshot on whichever
 * activity the caller passes.
 */
package krk.timerlock.timervault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: does the host's part of starting the app. Robolectric creates TimeLockApplication from the
 * manifest (as TestTimeLockApplication, which gives the device an ANDROID_ID); this launches the activity the
 * MAIN/LAUNCHER intent resolves to, runs the main looper (and real time, for the app's worker threads) through the
 * splash delay, answers the system permission dialog with "Allow", starts each activity the app starts, prints each
 * screen that opens and writes a PNG of the last one to target/start.png.
 * Run: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /** Screens opened in order, starting from the launcher; stops after quietSeconds without a new screen. */
    public static List<Activity> launch(int quietSeconds) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // A launcher entry for the package must exist; with none, resolveActivity returns null and
        // this line throws.
        ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        // For an activity-alias the resolved name is the alias itself, so targetActivity gives the
        // class to instantiate.
        String target = info.targetActivity != null ? info.targetActivity : info.name;
        List<Activity> screens = new ArrayList<>();
        ActivityController<? extends Activity> current = start(target, launcher, screens);
        int quiet = 0;
        // Each pass advances the looper by 250 ms, so quietSeconds * 4 quiet passes equal
        // quietSeconds of looper time. For example, 10 gives 40 passes, 10 s of app time and about
        // 2 s of real sleep.
        while (quiet < quietSeconds * 4) {
            // The short real sleep gives the app's worker threads time to post their results
            // before the looper runs.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Activity activity = current.get();
            allowRequestedPermissions(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, such as implicit ones, are not followed and count as a
            // quiet pass.
            if (next != null && next.getComponent() != null) {
                // A finishing activity is destroyed. One that stays is only stopped, as if left in
                // the back stack, and it is never resumed later.
                if (activity.isFinishing()) current.pause().stop().destroy();
                else current.pause().stop();
                current = start(next.getComponent().getClassName(), next, screens);
                // Any new screen restarts the quiet count.
                quiet = 0;
            } else {
                quiet++;
            }
        }
        return screens;
    }

    private static ActivityController<? extends Activity> start(String className, Intent intent, List<Activity> screens) throws Exception {
        // The class must be on the test classpath and extend Activity, or forName or asSubclass
        // throws.
        Class<? extends Activity> cls = Class.forName(className).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        System.out.println("screen: " + cls.getSimpleName());
        screens.add(controller.get());
        return controller;
    }

    /**
     * The shadow keeps returning the last request it saw, so comparing by identity answers each
     * request only once.
     */
    private static ShadowActivity.PermissionsRequest answered;

    /** The user taps "Allow" on the system permission dialog. */
    private static void allowRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        // Granted on the application first so that checkSelfPermission agrees with the result
        // delivered next.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for every
        // requested permission.
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Writes what the activity's window shows as a PNG. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Width and height are kept at least 1 because createBitmap throws on zero, as it would
        // for a window not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels only under the NATIVE graphics mode set on this class.
        root.draw(new Canvas(bitmap));
        // The file must have a parent directory; it is created here if missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        // launch always records at least the launcher's screen, so the last element exists.
        List<Activity> screens = launch(10);
        File png = screenshot(screens.get(screens.size() - 1), new File("target/start.png"));
        System.out.println("last screen written to " + png.getPath());
    }
}
