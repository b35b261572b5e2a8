/*
 * Lets the user pick one of six launcher icons for the app and, when enabled, reacts to the device
 * being laid face down. onCreate binds six icon frames and six tick marks and shows the tick that
 * matches the stored "isFirstLauncher" value (1 to 6). It then gives each frame a click handler
 * that builds the chosen component name plus the other five, passes them to applyAppIcon, moves
 * the tick and saves the choice. The same choice is mirrored in the static AppUtils.iconChoice so
 * other code can read it without preferences. If "faceDown" is set, FaceDownListener is registered
 * on the accelerometer in onCreate and onResume and removed in onStop. On a face-down reading it
 * opens the home screen and, depending on "selectedPos", also an app or a URL.
 */
package krk.timerlock.timervault;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.UiHelper;
import ads.FileHelper;
import utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TimerChangeAppIconActivity extends AppCompatActivity {
    /**
     * The six tappable icon choices; frame N selects choice N+1, which is the value stored under
     * "isFirstLauncher".
     */
    FrameLayout iconFrame0;
    FrameLayout iconFrame1;
    FrameLayout iconFrame2;
    FrameLayout iconFrame3;

    FrameLayout iconFrame4;
    FrameLayout iconFrame5;

    /**
     * Check marks paired with the frames by index: tick0 belongs to choice 1 and tick5 to choice
     * 6.
     */
    ImageView tick0;
    ImageView tick1;
    ImageView tick2;
    ImageView tick3;
    ImageView tick4;
    ImageView tick5;


    /**
     * Both come from the default SharedPreferences; the one editor is shared by all six click
     * handlers.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    boolean created = false;
    /**
     * True only when the device lists at least one accelerometer; set by the sensor lookup at the
     * end of onCreate.
     */
    boolean sensorAvailable;

    /**
     * Face-down action read from "selectedPos" (default 0): 0 shows the home screen, 1 also opens
     * the app stored under "Package_Name", 2 also opens the URL stored under "URL_Name". Any other
     * value runs no branch and only sets actionHandled.
     */
    public int selectedPos;
    /**
     * Read once from "faceDown" (default false) and used to gate both registering and
     * unregistering the listener, so the two stay paired.
     */
    boolean faceDownEnabled;
    /**
     * Set on the first qualifying face-down reading; nothing in this class clears it, so the
     * action runs at most once per activity instance.
     */
    boolean actionHandled;
    private SensorEventListener sensorListener;
    SensorManager sensorManager;
    Sensor sensor;
    /**
     * Filled from "URL_Name" only when the selectedPos 2 action runs.
     */
    String url;
    /**
     * Reset to false in onCreate and set to true once the face-down action has opened the URL.
     */
    boolean urlOpened;

    View nightModeView;
    /**
     * Rebuilt by each click handler to hold the five component names that were not chosen;
     * selectedComponent holds the chosen one. Each name is the pack_name string, a dot, then the
     * icon's string resource.
     */
    List iconComponents;
    String selectedComponent;

    @Override
    public void attachBaseContext(Context base) {
        // The base context is replaced by the one FileHelper.wrapContextWithLocale returns for the
        // code from FileHelper.getLanguageCode, so strings such as the toast text are resolved
        // through that context.
        super.attachBaseContext(FileHelper.wrapContextWithLocale(base, FileHelper.getLanguageCode(base)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UiHelper.applyStatusBarStyle(this, getWindow());
        // The layout must be set before the findViewById calls below, otherwise they return null.
        setContentView(R.layout.activity_change_appicon);
        created = true;

        RelativeLayout rlAdContainer = (RelativeLayout) findViewById(R.id.rladcontainer);


        this.nightModeView = findViewById(R.id.viewNightMode);
        AppUtils.applyNightMode(this.nightModeView);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.editor = this.prefs.edit();


        this.iconFrame0 = (FrameLayout) findViewById(R.id.flIcon0);
        this.iconFrame1 = (FrameLayout) findViewById(R.id.flIcon1);
        this.iconFrame2 = (FrameLayout) findViewById(R.id.flIcon2);
        this.iconFrame3 = (FrameLayout) findViewById(R.id.flIcon3);
        this.iconFrame4 = (FrameLayout) findViewById(R.id.flIcon4);
        this.iconFrame5 = (FrameLayout) findViewById(R.id.flIcon5);


        this.tick0 = (ImageView) findViewById(R.id.ivTick0);
        this.tick1 = (ImageView) findViewById(R.id.ivTick1);
        this.tick2 = (ImageView) findViewById(R.id.ivTick2);
        this.tick3 = (ImageView) findViewById(R.id.ivTick3);
        this.tick4 = (ImageView) findViewById(R.id.ivTick4);
        this.tick5 = (ImageView) findViewById(R.id.ivTick5);


        // The back control in the layout behaves exactly like the system back button.
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // A missing "isFirstLauncher" key counts as choice 1, so on first run tick0 is shown. A
        // stored value outside 1 to 6 matches no branch and leaves every tick as the layout
        // declared it.
        if (this.prefs.getInt("isFirstLauncher", 1) == 1) {
            showSelectedTick(this.tick0);

        } else if (this.prefs.getInt("isFirstLauncher", 1) == 2) {
            showSelectedTick(this.tick1);
        } else if (this.prefs.getInt("isFirstLauncher", 1) == 3) {
            showSelectedTick(this.tick2);
        } else if (this.prefs.getInt("isFirstLauncher", 1) == 4) {
            showSelectedTick(this.tick3);
        } else if (this.prefs.getInt("isFirstLauncher", 1) == 5) {
            showSelectedTick(this.tick4);
        }
        else if (this.prefs.getInt("isFirstLauncher", 1) == 6) {
            showSelectedTick(this.tick5);
        }


        // Copies the stored choice into the static field so it matches preferences from the moment
        // this screen opens.
        AppUtils.iconChoice = this.prefs.getInt("isFirstLauncher", 1);


        this.urlOpened = false;
        this.sensorListener = new FaceDownListener();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.editor = this.prefs.edit();
        // The face-down settings are read here, before the sensor lookup and registration at the
        // end of onCreate that depend on them.
        this.faceDownEnabled = this.prefs.getBoolean("faceDown", false);
        this.selectedPos = this.prefs.getInt("selectedPos", 0);


        // Choice 1: icon1 is the main component and icon2 to icon6 are the rest. The other five
        // handlers repeat these steps with their own index; the order of the five names differs
        // between handlers, but each list holds exactly the names not selected.
        this.iconFrame0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppUtils.iconChoice = 1;

                iconComponents = new ArrayList();
                // For example, with pack_name "p" and call_MainLauncher_icon1 "A", the name is
                // "p.A".
                selectedComponent = getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1);

                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6));


                // The icon is switched before the choice is saved. If applyAppIcon throws,
                // "isFirstLauncher" keeps its old value, but AppUtils.iconChoice already holds
                // the new one.
                applyAppIcon(selectedComponent, iconComponents);
                showSelectedTick(tick0);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_icon_changed), Toast.LENGTH_LONG).show();
                // commit() writes the choice synchronously and returns whether it succeeded; the
                // calls inside the try write the same value again, and any exception from them is
                // swallowed.
                editor.putInt("isFirstLauncher", 1);
                editor.commit();
                try {
                    editor.apply();
                    editor.commit();
                } catch (Exception e) {

                }
            }
        });
        this.iconFrame1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Choice 2: icon2 is main; icon3, icon1, icon4, icon5 and icon6 are the others.
                AppUtils.iconChoice = 2;

                iconComponents = new ArrayList();
                selectedComponent = getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2);

                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6));


                applyAppIcon(selectedComponent, iconComponents);
                showSelectedTick(tick1);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_icon_changed), Toast.LENGTH_LONG).show();
                editor.putInt("isFirstLauncher", 2);
                editor.commit();
                try {
                    editor.apply();
                    editor.commit();
                } catch (Exception e) {

                }
            }
        });
        this.iconFrame2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Choice 3: icon3 is main; icon1, icon2, icon4, icon5 and icon6 are the others.
                AppUtils.iconChoice = 3;

                iconComponents = new ArrayList();
                selectedComponent = getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3);
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6));

                applyAppIcon(selectedComponent, iconComponents);
                showSelectedTick(tick2);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_icon_changed), Toast.LENGTH_LONG).show();
                editor.putInt("isFirstLauncher", 3);
                editor.commit();
                try {
                    editor.apply();
                    editor.commit();
                } catch (Exception e) {

                }
            }
        });
        this.iconFrame3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Choice 4: icon4 is main; icon2, icon3, icon1, icon5 and icon6 are the others.
                AppUtils.iconChoice = 4;

                iconComponents = new ArrayList();
                selectedComponent = getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4);

                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6));


                applyAppIcon(selectedComponent, iconComponents);
                showSelectedTick(tick3);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_icon_changed), Toast.LENGTH_LONG).show();
                editor.putInt("isFirstLauncher", 4);
                editor.commit();
                try {
                    editor.apply();
                    editor.commit();
                } catch (Exception e) {

                }
            }
        });
        this.iconFrame4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Choice 5: icon5 is main; icon3, icon1, icon4, icon2 and icon6 are the others.
                AppUtils.iconChoice = 5;

                iconComponents = new ArrayList();
                selectedComponent = getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5);

                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6));

                applyAppIcon(selectedComponent, iconComponents);
                showSelectedTick(tick4);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_icon_changed), Toast.LENGTH_LONG).show();
                editor.putInt("isFirstLauncher", 5);
                editor.commit();
                try {
                    editor.apply();
                    editor.commit();
                } catch (Exception e) {

                }
            }
        });


        this.iconFrame5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Choice 6: icon6 is main; icon1, icon2, icon4, icon5 and icon3 are the others.
                AppUtils.iconChoice = 6;

                iconComponents = new ArrayList();
                selectedComponent = getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6);

                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5));
                iconComponents.add(getResources().getString(R.string.pack_name) + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3));


                applyAppIcon(selectedComponent, iconComponents);
                showSelectedTick(tick5);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_icon_changed), Toast.LENGTH_LONG).show();
                editor.putInt("isFirstLauncher", 6);
                editor.commit();
                try {
                    editor.apply();
                    editor.commit();
                } catch (Exception e) {

                }
            }
        });


        // Takes the first accelerometer the system lists. If the lookup throws, the exception is
        // swallowed and sensorManager, sensor and sensorAvailable keep whatever values they
        // already had.
        try {
            this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            List deviceSensors = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (deviceSensors.size() > 0) {
                this.sensorAvailable = true;
                this.sensor = (Sensor) deviceSensors.get(0);
            } else {
                this.sensorAvailable = false;
            }
        } catch (Exception e) {

        }
        // Registration depends on the "faceDown" setting only, not on sensorAvailable.
        if (this.faceDownEnabled) {
            // SENSOR_DELAY_NORMAL, the slowest standard rate, is enough to notice a change in
            // orientation.
            this.sensorManager.registerListener(this.sensorListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Always falls through to the superclass, so the item is also passed on after any back
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar is treated like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    protected void onResume() {
        super.onResume();
        // Registers again when the user returns, because onStop removed the listener.
        if (this.faceDownEnabled) {
            this.sensorManager.registerListener(this.sensorListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    protected void onStop() {
        super.onStop();
        // Stops face-down detection while the screen is not visible, under the same
        // faceDownEnabled check used for registration.
        if (this.faceDownEnabled) {
            this.sensorManager.unregisterListener(this.sensorListener);
        }
    }

    /**
     * Builds an AppVisibilityController for this activity with homeActivityName as the main
     * component, activityNames as the other component names and this app's package name, then
     * calls applyIconVisibility on it. All six click handlers route through here.
     */
    public void applyAppIcon(String homeActivityName, List activityNames) {
        AppVisibilityController visibilityController = new AppVisibilityController.AppVisibilityBuilder(this).setMainComponent(homeActivityName).setComponentNames(activityNames).setPackageName(getPackageName()).build();
        visibilityController.applyIconVisibility();
    }


    /**
     * Exactly one tick ends up visible. All six are hidden and then only the given one is shown.
     */
    public void showSelectedTick(ImageView tick) {
        this.tick0.setVisibility(View.GONE);
        this.tick1.setVisibility(View.GONE);
        this.tick2.setVisibility(View.GONE);
        this.tick3.setVisibility(View.GONE);
        this.tick4.setVisibility(View.GONE);
        this.tick5.setVisibility(View.GONE);
        tick.setVisibility(View.VISIBLE);

    }


    /**
     * Watches accelerometer readings and runs the selectedPos action the first time the device
     * lies face down. It reads and writes the outer activity's fields directly.
     */
    class FaceDownListener implements SensorEventListener {
        FaceDownListener() {
        }

        public void onSensorChanged(SensorEvent event) {
            // values[2] is acceleration along the device's z axis in m/s². Lying face up it reads
            // about +9.8, and lying face down about -9.8.
            float z = event.values[2];
            // React only once when the device lies face down (z between -10 and -9)
            if ((z > 9.0f && z < 10.0f) || z <= -10.0f || z >= -9.0f || TimerChangeAppIconActivity.this.actionHandled) {
                return;
            }
            // Set before any activity is started, so readings that arrive while the launches are
            // under way are ignored.
            TimerChangeAppIconActivity.this.actionHandled = true;
            // Action 1: shows the home screen, then asks AppUtils.openApp to open the package
            // stored under "Package_Name", passing null when that key is absent.
            if (TimerChangeAppIconActivity.this.selectedPos == 1) {
                Intent i = new Intent("android.intent.action.MAIN");
                i.addCategory("android.intent.category.HOME");
                // FLAG_ACTIVITY_NEW_TASK lets the home screen start as its own task on top of this
                // one.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TimerChangeAppIconActivity.this.startActivity(i);
                AppUtils.openApp(TimerChangeAppIconActivity.this.getApplicationContext(), TimerChangeAppIconActivity.this.getPackageManager(), TimerChangeAppIconActivity.this.prefs.getString("Package_Name", null));
            }

            // Action 2: shows the home screen, then sends a VIEW intent for the address stored
            // under "URL_Name".
            if (TimerChangeAppIconActivity.this.selectedPos == 2) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TimerChangeAppIconActivity.this.startActivity(intent);
                TimerChangeAppIconActivity.this.url = TimerChangeAppIconActivity.this.prefs.getString("URL_Name", null);
                TimerChangeAppIconActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(TimerChangeAppIconActivity.this.url)));
                TimerChangeAppIconActivity.this.urlOpened = true;
                // Re-stores the value this branch already tested, so the check for 0 below stays
                // false.
                TimerChangeAppIconActivity.this.selectedPos = 2;
            }

            // Action 0, the default: only the home screen is shown.
            if (TimerChangeAppIconActivity.this.selectedPos == 0) {
                Intent i = new Intent("android.intent.action.MAIN");
                i.addCategory("android.intent.category.HOME");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TimerChangeAppIconActivity.this.startActivity(i);
            }
        }

        /**
         * Accuracy changes are ignored; only the z reading in onSensorChanged matters.
         */
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
