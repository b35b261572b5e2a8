/*
 * Lists the device's image folders, opens the photo grid for the chosen one, and passes the grid's
 * selection back to this screen's own caller. An AsyncTask reads MediaStore off the main thread
 * and fills the albums list with one entry per bucket. The list adapter is built from that same
 * list, so click positions index it directly. Static fields (currentActivity, isTablet,
 * isLandscape) are shared with NewImagePhotoActivity. While the faceDown preference is on, an
 * accelerometer listener leaves the screen when the phone is laid face down, and after each stop a
 * timer task may close this and other screens.
 */
package krk.multiImage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;
import ads.UiHelper;

import adapters.AlbumAdapter;
import media.MediaItem;

import utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import krk.timerlock.timervault.ClockActivity6;
import krk.timerlock.timervault.ImportActivity;
import krk.timerlock.timervault.MainActivity;
import krk.timerlock.timervault.R;

public class NewImageAlbumActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	/**
	 * Filled by loadAlbums on the worker thread, then read on the main thread by the adapter and
	 * the delayed hint.
	 */
	private ArrayList albums;
	/**
	 * Bucket ids already turned into albums; used only to skip duplicates, and recreated on each
	 * load.
	 */
	ArrayList albumIds;
	/**
	 * Request code for the photo grid; onActivityResult only reacts to results carrying this
	 * value.
	 */
	int requestCode = 900;
	/**
	 * Set in onCreate. NewImagePhotoActivity's exit timer finishes this screen through it, and the
	 * delayed hint uses it as the animation context.
	 */
	public static Activity currentActivity;
	private ListView listView = null;
	AlbumAdapter albumAdapter;
	/**
	 * Flip action read from the selectedPos preference: 0 goes home, 1 also launches the saved
	 * package, 2 also opens the saved URL.
	 */
	public  int selectedPos;
	SensorManager sensorManager;
	TelephonyManager telephonyManager;
	Sensor sensor;
	SharedPreferences.Editor prefsEditor;
	AdManager appHelper;
	/**
	 * Read by NewImagePhotoActivity to decide whether its thumbnail is sized from screen width or
	 * height.
	 */
	public static boolean isTablet;
	public static boolean isLandscape;
	String url;

	PowerManager powerManager;

	private SensorEventListener flipListener =  new FlipSensorListener();
	SharedPreferences prefs;
	/**
	 * Set on the first face-down reading and never cleared in this class, so the flip action runs
	 * at most once per instance.
	 */
	boolean flipHandled;
	TextView statusText;


	/**
	 * Only a successful result with data from the photo picker is forwarded. The selected items go
	 * unchanged to whoever started this activity, and the activity closes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == this.requestCode)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				if (data != null)
				{
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		}
		// Reached for every result; a cancel or missing data leaves this list open so another
		// folder can be picked.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		// Keeps the shared flags current on rotation, so a photo grid opened afterwards sizes its
		// thumbnail for the new orientation.
		NewImageAlbumActivity.isTablet = getResources().getBoolean(R.bool.isTablet);
		int orientation = newConfig.orientation;
		if (isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE);
		super.onConfigurationChanged(newConfig);
	}

	
	protected void onCreate(Bundle savedInstanceState) {
		UiHelper.applyStatusBarStyle(this,getWindow());
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_video_album);
		currentActivity=this;
		if(prefs==null)
			prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor = prefs.edit();
		appHelper = new AdManager(getApplicationContext());
		isTablet = getResources().getBoolean(R.bool.isTablet);
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
		this.findViewById(R.id.head).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		powerManager = ((PowerManager)getSystemService(Context.POWER_SERVICE));
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		this.listView = ((ListView)this.findViewById(R.id.listView));
		this.statusText = ((TextView)this.findViewById(R.id.textView2));
		this.statusText.setTypeface(AppUtils.typeface);
		((TextView)this.findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
		this.listView.setOnItemClickListener(this);
		this.albums = new ArrayList();
		// Loading starts before the flip sensor is set up; results arrive later through
		// AlbumLoadTask.showAlbums.
		new AlbumLoadTask().execute(new Void[0]);

		// Any failure here, such as get(0) throwing on a device without an accelerometer, is
		// swallowed so the screen still opens.
		try {
			if(prefs.getBoolean("faceDown", false)){
				selectedPos = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
				sensor =sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(flipListener, sensor,SensorManager.SENSOR_DELAY_NORMAL);}}catch (Exception e) {
		}
		
	}

	protected void onDestroy()
	{
		// Undoes the keep-screen-on flag added in onCreate.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}


	public void onItemClick(AdapterView parent, View view, int position, long id)
	{

		// The position comes from the adapter built over albums, so it indexes that same list. The
		// item's name is what NewImagePhotoActivity matches against bucket_display_name.
		try {
			Intent intent = new Intent(getApplicationContext(), NewImagePhotoActivity.class);
			intent.putExtra("albumName", ((MediaItem)this.albums.get(position)).name);
			startActivityForResult(intent, this.requestCode);}
		catch (Exception e) {
			Intent intent = new Intent(getApplicationContext(), NewImagePhotoActivity.class);
			intent.putExtra("albumName", ((MediaItem)this.albums.get(position)).name);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(intent, this.requestCode);

		}
	}
	
	/**
	 * Treats accelerometer z as gravity along the screen axis: about +9.8 m/s² face up, about -9.8
	 * face down. Only a reading strictly between -10 and -9 triggers the action, so z = -9.6 does
	 * and z = -8.5 (tilted) does not. A face-up reading between 9 and 10 is ignored.
	 */
	class FlipSensorListener implements  SensorEventListener
	{

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			try {
			float z = event.values[2];
			
			if(z>9&&z<10){
				
			}	
			else if(z>-10&&z<-9&&!flipHandled) // face down
		      { flipHandled=true;
		    	  // Every action first opens the home screen as a new task, so this screen is no
		    	  // longer shown. Values other than 0, 1 and 2 only set the flag.
		    	  if(selectedPos==1){
		    		  Intent i=new Intent(Intent.ACTION_MAIN);
					         i.addCategory(Intent.CATEGORY_HOME);
							 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							 startActivity(i);
							 // The package comes from the Package_Name preference; an exception
							 // here or in the URL case is dropped by the surrounding catch.
							 AppUtils.launchApp(getApplicationContext(), getPackageManager(),prefs.getString("Package_Name", null));}
				   if(selectedPos==2){
					         Intent i=new Intent(Intent.ACTION_MAIN);
					         i.addCategory(Intent.CATEGORY_HOME);
							 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							 startActivity(i);
							 // The URL from the URL_Name preference is opened with ACTION_VIEW
							 // after the home screen.
							 url=prefs.getString("URL_Name", null);
							 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				    		 startActivity(intent);}
				   if(selectedPos==0){
					         Intent i=new Intent(Intent.ACTION_MAIN);
					         i.addCategory(Intent.CATEGORY_HOME);
							 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							 startActivity(i);}
		    		  		}
			}catch (Exception e) {
		}}}



	/**
	 * Re-registers the listener removed in onStop; sensorManager is non-null only when the
	 * faceDown preference was on at creation.
	 */
	protected void onResume() {
		try {
			if(sensorManager!=null)
				sensorManager.registerListener(flipListener, sensor,SensorManager.SENSOR_DELAY_NORMAL);
				} catch (Exception e) {
		}
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
		super.onResume();
	}


	public void onStart()
	{
		super.onStart();
	}
	
	public void onStop()
	{
		super.onStop();
		try {
			if(sensorManager!=null)
				sensorManager.unregisterListener(flipListener);
				} catch (Exception e) {
		}

		// After every stop, a one-shot timer checks one second later whether the app was left.
		// Returning within that second finds this package on top and closes nothing.
		if (telephonyManager != null) {
			new Timer().schedule(new ExitCheckTimerTask(), 1000L);
		}
	}

	/**
	 * doInBackground delegates to loadAlbumsInBackground on a worker thread, and onPostExecute
	 * hands off to showAlbums on the main thread; the result is always null.
	 */
	class AlbumLoadTask extends AsyncTask {


		/**
		 * A load failure posts a toast to the main thread and still returns null, so showAlbums
		 * runs with whatever albums were added before the error.
		 */
		protected Void loadAlbumsInBackground(Void... params)
		{
			try {
				NewImageAlbumActivity.this.loadAlbums();
			} catch (Exception e) {
				NewImageAlbumActivity.this.runOnUiThread(new ErrorToastRunnable());
			}
			return null;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadAlbumsInBackground((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showAlbums((Void) result);
		}

		/**
		 * Runs on the main thread before loading, so the no-argument Handler posts the hint onto
		 * the main looper.
		 */
		protected void onPreExecute() {

			NewImageAlbumActivity.this.statusText.setVisibility(View.VISIBLE);
			NewImageAlbumActivity.this.statusText.setText("Loading gallery...");
			Handler handler = new Handler();
			handler.postDelayed(new DelayedHintRunnable(), 5000);
			super.onPreExecute();
		}
		/**
		 * Five seconds after loading starts, if albums already has entries, the label switches to
		 * a waiting message and fades in only while it is still visible. With no albums yet it
		 * does nothing.
		 */
		class DelayedHintRunnable implements Runnable {
			public void run() {
				if (NewImageAlbumActivity.this.getAlbums().size() > 0) {
					if (NewImageAlbumActivity.this.statusText.getVisibility() == View.VISIBLE) {
						NewImageAlbumActivity.this.statusText.startAnimation(AnimationUtils.loadAnimation(currentActivity, R.anim.fade_in));
					}
					NewImageAlbumActivity.this.statusText.setText("just few moments more..");
				}
			}
		}

		/**
		 * An empty result keeps the label visible with "No Images" and sets no adapter; otherwise
		 * the label is hidden and the adapter wraps the same albums list.
		 */
		protected void showAlbums(Void result)
		{
			if (NewImageAlbumActivity.this.getAlbums().size() < 1) {
				NewImageAlbumActivity.this.statusText.setText("No Images");
				return;
			} else {
				NewImageAlbumActivity.this.statusText.setVisibility(View.GONE);
			}
			NewImageAlbumActivity.this.albumAdapter = new AlbumAdapter(NewImageAlbumActivity.this, NewImageAlbumActivity.this.getAlbums(), true);
			NewImageAlbumActivity.this.getListView().setAdapter(NewImageAlbumActivity.this.albumAdapter);
		}

		class ErrorToastRunnable implements Runnable {
			public void run() {
				Toast.makeText(NewImageAlbumActivity.this.getApplicationContext(), "Error getting Albumbs List,try again", Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Reads image rows from external MediaStore, newest first, and adds one album per bucket id,
	 * built from the image file's parent directory. Rows with a null or empty display name are
	 * skipped.
	 */
	private void loadAlbums()
	{
		String[] projection = new String[]{"bucket_id", "bucket_display_name", "datetaken", "_data"};
		Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		this.albumIds = new ArrayList();
		ContentResolver contentResolver = getContentResolver();
		Cursor imgCursor = contentResolver.query(imagesUri, projection, null, null,
				MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
		// With no cursor or no rows, the cursor is closed if present and albums stays empty, which
		// showAlbums reports as "No Images".
		if (imgCursor == null || !imgCursor.moveToFirst())
		{
			if (imgCursor != null) {
				imgCursor.close();
			}
			return;
		}

		int nameColumn = imgCursor.getColumnIndex("bucket_display_name");
		int dataColumn = imgCursor.getColumnIndex("_data");
		int bucketIdColumn = imgCursor.getColumnIndex("bucket_id");
		do
		{
			String name = imgCursor.getString(nameColumn);
			String path = imgCursor.getString(dataColumn);
			long bucketId = imgCursor.getInt(bucketIdColumn);  //获取图片所属的唯一id

			if ((name != null) && (name.length() > 0)) //获取path的父目录
			{
				File file = new File(path);
				MediaItem album = new MediaItem(file.getParent(), false, file.getParentFile().getName(), false);
				// The first row met for a bucket decides its entry. For example, rows Camera/b.jpg
				// (bucket 5), Camera/a.jpg (bucket 5) and Pictures/x.png (bucket 7) give two
				// albums, Camera then Pictures.
				if (!this.albumIds.contains(Long.valueOf(bucketId))) {
					this.albums.add(album); //要是该文件夹不在已加入
					this.albumIds.add(Long.valueOf(bucketId));}
			}

		} while (imgCursor.moveToNext());
		imgCursor.close();

	}




	/**
	 * Runs once on a Timer thread a second after onStop. If a call is active or another package is
	 * on top, it finishes MainActivity's and ImportActivity's stored instances and this screen. If
	 * the screen is off, it also opens ClockActivity6 first. Both checks can fire, and an
	 * exception at any step skips the rest.
	 */
	class ExitCheckTimerTask extends TimerTask {

		public void run() {
            try{
			if(AppUtils.isInCall(telephonyManager)||!AppUtils.getTopPackageName(getApplicationContext()).equals(getPackageName())){
				MainActivity.activeInstance.finish();
				ImportActivity.instance.finish();
				NewImageAlbumActivity.this.finish();
			}
			if(!AppUtils.isScreenOn(powerManager)){
				startActivity(new Intent(getApplicationContext(), ClockActivity6.class));
			MainActivity.activeInstance.finish();
			ImportActivity.instance.finish();
			NewImageAlbumActivity.this.finish();}
			}catch (Exception e) {
		}}}

	private ArrayList getAlbums()
	{
		return this.albums;
	}

	private ListView getListView()
	{
		return this.listView;
	}
	
}
