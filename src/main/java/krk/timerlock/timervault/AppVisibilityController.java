/*
 * Changes which of the app's components the package manager treats as enabled, and enables or
 * disables the launcher alias picked by AppUtils.iconChoice according to the "hideappicon"
 * preference. AppVisibilityBuilder collects the package name, the component to keep and the list
 * to switch off, and it also fills the static prefs and prefsEditor that every controller shares.
 * build() hands the builder to the constructor, which copies its fields. applyIconVisibility then
 * works in a fixed order: it enables the main component, disables each listed one, and finally
 * applies the icon choice.
 */
package krk.timerlock.timervault;

import android.app.Activity;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import utils.AppUtils;

import java.util.List;

public class AppVisibilityController {

    /**
     * Raw list whose elements are cast to String when read; a non-String element makes that cast
     * throw inside the loop's try, so that element is printed and skipped.
     */
    List componentNames;

    String mainComponent, packageName;

    private Activity activity;
    /**
     * Static, so these hold the preferences loaded by whichever builder was created most recently;
     * only the builder's constructor sets them.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;

    public static class AppVisibilityBuilder {


        private Activity activity;
        String mainComponent, packageName;
        List componentNames;

        public AppVisibilityBuilder(Activity activity) {
            this.activity = activity;
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            prefsEditor = prefs.edit();
        }

        public AppVisibilityBuilder setComponentNames(List componentNames) {
            this.componentNames = componentNames;
            return this;
        }

        public AppVisibilityBuilder setMainComponent(String component) {
            this.mainComponent = component;
            return this;
        }

        public AppVisibilityBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public AppVisibilityController build() {
            return new AppVisibilityController(this);
        }

        static Activity activityOf(AppVisibilityBuilder b) {
            return b.activity;
        }
    }

    /**
     * No field is checked here, so a null package name, main component or list only shows up when
     * applyIconVisibility uses it.
     */
    public AppVisibilityController(AppVisibilityBuilder builder) {
        this.componentNames = builder.componentNames;
        this.activity = AppVisibilityBuilder.activityOf(builder);
        this.mainComponent = builder.mainComponent;
        this.packageName = builder.packageName;
    }

    public void applyIconVisibility() {


        // DONT_KILL_APP keeps the running process alive across the change. This call is outside
        // any try, so a failure here ends the method before any component is disabled.
        activity.getPackageManager().setComponentEnabledSetting(new ComponentName(packageName, mainComponent), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // disable every other listed component

        for (int i = 0; i < componentNames.size(); i++) {
            try {
                // This runs after the enable above, so a name that is both mainComponent and in
                // the list ends disabled. Each exception is printed and the loop moves on to the
                // next name.
                activity.getPackageManager().setComponentEnabledSetting(new ComponentName(packageName, (String) componentNames.get(i)), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // show or hide the chosen launcher icon


        if (!prefs.getBoolean("hideappicon", false)
                ) {
            // Each iconChoice from 1 to 6 maps to the string resource call_MainLauncher_iconN,
            // appended after a dot to the activity's package name to form the class name; e.g.
            // choice 3 enables the icon3 alias. Any other value leaves every alias unchanged.
            if (AppUtils.iconChoice == 1) {
                prefsEditor.putBoolean("hideappicon", false);
                prefsEditor.commit();
                activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + "." + activity.getResources().getString(R.string.call_MainLauncher_icon1)), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else if (AppUtils.iconChoice == 2) {
                prefsEditor.putBoolean("hideappicon", false);
                prefsEditor.commit();
                activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + "." + activity.getResources().getString(R.string.call_MainLauncher_icon2)), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else if (AppUtils.iconChoice == 3) {
                prefsEditor.putBoolean("hideappicon", false);
                prefsEditor.commit();
                activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + "." + activity.getResources().getString(R.string.call_MainLauncher_icon3)), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else if (AppUtils.iconChoice == 4) {
                prefsEditor.putBoolean("hideappicon", false);
                prefsEditor.commit();
                activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + "." + activity.getResources().getString(R.string.call_MainLauncher_icon4)), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else if (AppUtils.iconChoice == 5) {
                prefsEditor.putBoolean("hideappicon", false);
                prefsEditor.commit();
                activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + "." + activity.getResources().getString(R.string.call_MainLauncher_icon5)), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else if (AppUtils.iconChoice == 6) {
                prefsEditor.putBoolean("hideappicon", false);
                prefsEditor.commit();
                activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + "." + activity.getResources().getString(R.string.call_MainLauncher_icon6)), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        } else if (prefs.getBoolean("hideappicon", false)
                ) {

            // Same mapping as above, but the alias is set to DISABLED; components set earlier in
            // this method keep the state they were just given.
            if (AppUtils.iconChoice == 1) {
                prefsEditor.putBoolean("hideappicon", true);
                prefsEditor.commit();
                activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + "." + activity.getResources().getString(R.string.call_MainLauncher_icon1)), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } else if (AppUtils.iconChoice == 2) {
                prefsEditor.putBoolean("hideappicon", true);
                prefsEditor.commit();
                activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + "." + activity.getResources().getString(R.string.call_MainLauncher_icon2)), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } else if (AppUtils.iconChoice == 3) {
                prefsEditor.putBoolean("hideappicon", true);
                prefsEditor.commit();
                activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + "." + activity.getResources().getString(R.string.call_MainLauncher_icon3)), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } else if (AppUtils.iconChoice == 4) {
                prefsEditor.putBoolean("hideappicon", true);
                prefsEditor.commit();
                activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + "." + activity.getResources().getString(R.string.call_MainLauncher_icon4)), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } else if (AppUtils.iconChoice == 5) {
                prefsEditor.putBoolean("hideappicon", true);
                prefsEditor.commit();
                activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + "." + activity.getResources().getString(R.string.call_MainLauncher_icon5)), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } else if (AppUtils.iconChoice == 6) {
                prefsEditor.putBoolean("hideappicon", true);
                prefsEditor.commit();
                activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + "." + activity.getResources().getString(R.string.call_MainLauncher_icon6)), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }


    }

}
