/*
 * Sets up the simulated device the app-lock tests run on, all through Robolectric shadows of the
 * one test application. It registers packages and activities with intent filters in the shadow
 * package manager, so intents for an app, the launcher or the usage access screen resolve. It also
 * sets the usage-stats app op for this app's own uid. Tests call these helpers before they build
 * the service or activity under test.
 */
package bravitor.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

/** The device around the app lock, through Robolectric's shadows: installed apps, a launcher, usage access. */
class LockDevice {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Default preferences of the test application; the tests seed keys such as "pattern" here
        // and read the app's writes back from the same place.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** An app with a launcher icon. */
    static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        // The launcher activity is named after the package plus ".Main", for example
        // com.example.mail.Main.
        addActivity(new ComponentName(packageName, packageName + ".Main"), Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    /** The home screen app "com.example.launcher". */
    static void installLauncher() {
        addActivity(new ComponentName("com.example.launcher", "com.example.launcher.Home"), Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
    }

    /** The system settings' usage access screen. */
    static void installUsageAccessSettings() {
        addActivity(new ComponentName("com.android.settings", "com.android.settings.UsageAccess"), "android.settings.USAGE_ACCESS_SETTINGS", Intent.CATEGORY_DEFAULT);
    }

    private static void addActivity(ComponentName component, String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // CATEGORY_DEFAULT is added to every filter because implicit intents passed to
        // startActivity carry it and only match filters that declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The component is registered before its filter; addActivityIfNotPresent keeps a second
        // call for the same component from adding it twice.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Whether the user allowed usage access in the system settings (a device's default is not). */
    static void usageAccess(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Refusal is written as MODE_DEFAULT rather than MODE_IGNORED, matching a device where the
        // user never changed the setting.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
    }
}
