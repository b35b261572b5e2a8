/*
 * A settings screen that toggles the launcher icon and, when the "faceDown" preference is on,
 * watches the accelerometer. When the phone lies face down, FaceDownListener sends the user to the
 * home screen and, depending on "selectedPos", also launches a saved app or opens a saved URL. The
 * listener is registered in onCreate and onResume and unregistered in onStop. Both preferences are
 * read once in onCreate, so changes made elsewhere apply only when the activity is created again.
 */
package krk.timerlock.timervault;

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
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import utils.ImageUtils;

public class TimerAutostartActivity extends AppCompatActivity {
	private SensorEventListener sensorListener;
	SensorManager sensorManager;
	Sensor sensor;
	/**
	 * actionTriggered is set on the first face-down reading and never reset here, so the action
	 * fires at most once per activity instance.
	 */
	boolean faceDown, actionTriggered, urlOpened;
	SharedPreferences preferences;
	/**
	 * 0 only goes home, 1 also launches the app in "Package_Name", and 2 also opens the URL in
	 * "URL_Name".
	 */
	public int selectedPos;// 0,1,2
	RelativeLayout hideIconSwitch;
	View nightModeView;
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autostart);
		nightModeView = findViewById(R.id.viewNightMode);
		ImageUtils.applyNightMode(nightModeView);
		sensorListener = new FaceDownListener();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.edit();
		faceDown = preferences.getBoolean("faceDown", false);
		selectedPos = preferences.getInt("selectedPos", 0);

		hideIconSwitch = (RelativeLayout) findViewById(R.id.btn_hideicon_switch);
		hideIconSwitch.setOnClickListener(new HideIconClickListener());

		// The first accelerometer found is used; sensor stays null when the device has none, and
		// any exception here is swallowed.
		try {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.size() > 0) {
				sensor = sensors.get(0);
			}
		} catch (Exception e) {
		}

		if (faceDown)
			sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimerAutostartActivity.this.onBackPressed();
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (faceDown)
			sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistering by listener removes it from every sensor it was registered for.
		if (faceDown)
			sensorManager.unregisterListener(sensorListener);

	}

	class HideIconClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			LauncherHelper.toggleLauncherIcon(getApplicationContext());

		}

	}

	class FaceDownListener implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// On Android the z axis reads about +9.8 when the screen faces up and about -9.8 when
			// it faces down. Only the -10 and -9 bounds decide the result: z = -9.6 passes, and a
			// tilted z = -8.5 fails.
			float z = event.values[2];
			if ((z <= 9 || z >= 10) && z > -10 && z < -9) {
				if (!actionTriggered) {
					actionTriggered = true;
					if (selectedPos == 1) {
						// Each branch first opens the home screen in a new task, so this screen is
						// hidden before any app or URL opens.
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						ImageUtils.launchApp(getApplicationContext(), getPackageManager(),
								preferences.getString("Package_Name", null));

					}
					if (selectedPos == 2) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						url = preferences.getString("URL_Name", null);
						// The URL comes from the "URL_Name" preference and is opened with a VIEW
						// intent.
						Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(urlIntent);
						urlOpened = true;
						selectedPos = 2;
					}
					if (selectedPos == 0) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			}
		}
	}

}
