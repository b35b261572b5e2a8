/*
 * Shows the images of one album in a selectable grid; the album is named by the albumName extra
 * and matched against MediaStore's bucket_display_name. PhotoLoadTask queries off the main thread,
 * then fills the header (name, count, circular thumbnail of the newest image) and attaches a
 * SelectionAdapter that reports counts back through onSelectionChanged. The get-selected button
 * returns the chosen MediaItems as RESULT_OK to NewImageAlbumActivity. The face-down listener and
 * the exit check after each stop repeat the album screen's behavior, and the exit check also
 * finishes the album screen through its static reference.
 */
package krk.multiImage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import ads.AdManager;
import ads.UiHelper;

import config.AppConfig;

import media.MediaItem;
import adapters.SelectionAdapter;
import picker.ImagePicker;

import listeners.SelectionListener;

import utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import krk.timerlock.timervault.ClockActivity6;
import krk.timerlock.timervault.ImportActivity;
import krk.timerlock.timervault.MainActivity;
import krk.timerlock.timervault.R;

/**
 * Grid of one album's images with select, select-all and deselect-all. Returns the chosen items as
 * the result.
 */
public class NewImagePhotoActivity extends AppCompatActivity implements SelectionListener, View.OnClickListener {
	private GridView gridView = null;
	/**
	 * Flip action from the selectedPos preference, with the same meaning as in
	 * NewImageAlbumActivity.
	 */
	public  int selectedPos;
	SensorManager sensorManager;
	Sensor sensor;
	TelephonyManager telephonyManager;
	ImageView albumThumb;
	TextView albumNameView;
	TextView countView;
	TextView selectedCountView;
	/**
	 * Created only when the album has at least one image; it stays null for an empty album.
	 */
	SelectionAdapter selector;
	PowerManager powerManager;

	private SensorEventListener flipListener = new FlipSensorListener();

	String url;
	/**
	 * Paths already added by loadPhotos, used to drop duplicate rows.
	 */
	ArrayList photoPaths;
	SharedPreferences.Editor prefsEditor;
	SharedPreferences prefs;
	AdManager appHelper;
	/**
	 * Set by the first face-down reading and never cleared here, so the flip action fires at most
	 * once per instance.
	 */
	boolean flipHandled;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UiHelper.applyStatusBarStyle(this,getWindow());
		setContentView(R.layout.activity_new_video_images);
		AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
		prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor = prefs.edit();
		appHelper = new AdManager(getApplicationContext());
		findViewById(R.id.head).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		powerManager = ((PowerManager)getSystemService(Context.POWER_SERVICE));
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		this.gridView = ((GridView)this.findViewById(R.id.gridview));
		this.albumThumb = ((ImageView)this.findViewById(R.id.iv_albumThumb));
		int screenWidth = AppConfig.screenWidth;
		int screenHeight = AppConfig.screenHeight;
        // The thumbnail is square, sized as 120/480 of a screen dimension: width on a portrait
        // phone, height otherwise. For a 1080-wide portrait phone that is 120*1080/480 = 270 px,
        // and multiplying before dividing keeps integer division from truncating. The orientation
        // and tablet flags are the album screen's statics.
        if (!NewImageAlbumActivity.isLandscape && !NewImageAlbumActivity.isTablet) {
            this.albumThumb.setLayoutParams(new RelativeLayout.LayoutParams(120 * screenWidth / 480, screenWidth * 120 / 480));
        } else {
            this.albumThumb.setLayoutParams(new RelativeLayout.LayoutParams(screenHeight * 120 / 480, screenHeight * 120 / 480));
        }
		this.albumNameView = ((TextView)this.findViewById(R.id.tv_albumName));
		this.countView = ((TextView)this.findViewById(R.id.tv_count));
		this.selectedCountView = ((TextView)this.findViewById(R.id.tv_selected_count));
		this.albumNameView.setTypeface(AppUtils.typeface);
		this.countView.setTypeface(AppUtils.typeface);
		this.selectedCountView.setTypeface(AppUtils.typeface);
		// The task keeps the album name for both the query and the header text.
		new PhotoLoadTask(getIntent().getStringExtra("albumName")).execute(new Void[0]);
		// Get-selected has its own listener; select-all and deselect-all go to onClick below.
		this.findViewById(R.id.rlGetSelected).setOnClickListener(new GetSelectedClickListener());
		this.findViewById(R.id.rlSelectAll).setOnClickListener(this);
		this.findViewById(R.id.rlDeselectAll).setOnClickListener(this);

		// Flip detection is set up only when the faceDown preference is on, and failures are
		// swallowed.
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
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
	
	protected void onPause() {
		super.onPause();
	}



	/**
	 * Same rule as the album screen: z strictly between -10 and -9 m/s² counts as face down and
	 * triggers the selectedPos action once; face-up readings are ignored.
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
		    	  // Each action opens the home screen as a new task first; 1 then launches the
		    	  // package stored under Package_Name.
		    	  if(selectedPos==1){

		    		  Intent i=new Intent(Intent.ACTION_MAIN);
					         i.addCategory(Intent.CATEGORY_HOME);
							 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							 startActivity(i);
							
				    		 
					         
							 AppUtils.launchApp(getApplicationContext(), getPackageManager(),prefs.getString("Package_Name", null));}
				   // 2 opens the URL_Name preference with ACTION_VIEW; any exception is dropped by
				   // the outer catch.
				   if(selectedPos==2){
					         Intent i=new Intent(Intent.ACTION_MAIN);
					         i.addCategory(Intent.CATEGORY_HOME);
							 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							 startActivity(i);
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
	 * Re-registers after onStop; sensorManager is set only when faceDown was on at creation.
	 */
	protected void onResume() {
		try {
			if(sensorManager!=null)
				sensorManager.registerListener(flipListener, sensor,SensorManager.SENSOR_DELAY_NORMAL);
				} catch (Exception e) {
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
		// One second after each stop, the exit check decides whether to close the screens.
		if (telephonyManager != null) {
			new Timer().schedule(new ExitCheckTimerTask(), 1000L);
		}
	}

	/**
	 * Queries every column of external images whose bucket_display_name equals albumName, newest
	 * first, so images from every bucket sharing that name are included. Any exception, including
	 * a null cursor, is printed, and the items gathered so far are returned, possibly none.
	 */
	private ArrayList loadPhotos(String albumName)
	{
        ArrayList photos = new ArrayList();
		this.photoPaths = new ArrayList();
		try {
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name = ?", new String[]{albumName}, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
					// getCount guards moveToFirst against an empty cursor; both branches close the
					// cursor.
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						cursor.getColumnIndex("bucket_id");
						do {
							String path = cursor.getString(cursor.getColumnIndex("_data"));
							if (!this.photoPaths.contains(path)) {
								// A repeated path produces only one item, carrying the path and
								// the bare file name.
								photos.add(new MediaItem(path, true, new File(path).getName(), true));
								this.photoPaths.add(path);
							}
						} while (cursor.moveToNext());
						cursor.close();
					} else {
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
        return photos;
    }


	@Override
	public void onSelectionChanged(int count)
	{
		// Called by SelectionAdapter whenever the number of selected items changes.
		this.selectedCountView.setText(count + " " + getString(R.string.items_s_selected));
	}
	
	class GetSelectedClickListener implements View.OnClickListener
	{
		GetSelectedClickListener() {}
		
		/**
		 * An empty selection only shows a toast, and the screen stays open.
		 */
		public void onClick(View view)
		{
			ArrayList selectedItems = NewImagePhotoActivity.this.selector.getSelectedItems();
			if (selectedItems.isEmpty())
			{
				Toast.makeText(NewImagePhotoActivity.this, NewImagePhotoActivity.this.getResources().getString(R.string.select_atleast_one_item), Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent intent = new Intent();
				// NewImageAlbumActivity forwards RESULT_OK together with
				// this list of the chosen MediaItems.
				intent.putParcelableArrayListExtra(ImagePicker.EXTRA_IMAGES, selectedItems);
                NewImagePhotoActivity.this.setResult(RESULT_OK, intent);
                NewImagePhotoActivity.this.finish();
            }}}
	
	public void onClick(View view)
	{
		// Only the two bulk actions reach here. selector must already exist, and it is set only by
		// showPhotos for a non-empty album.
		switch (view.getId()) {
			case R.id.rlSelectAll:
				this.selector.selectAll();
				break;
			case R.id.rlDeselectAll:
				this.selector.deselectAll();
				break;
			default:
				break;
		}
	}

	/**
	 * Carries the album name into a worker-thread query and shows the result on the main thread
	 * through showPhotos.
	 */
	class PhotoLoadTask extends AsyncTask {
		private final String albumName;
		
		PhotoLoadTask(String albumName)
		{
			this.albumName = albumName;
		}
		
		protected ArrayList loadPhotosInBackground(Void... params)
		{
			return NewImagePhotoActivity.this.loadPhotos(this.albumName);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadPhotosInBackground((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showPhotos((ArrayList<MediaItem>) result);
		}

		/**
		 * An empty list hides the header, grid and get-selected button, shows the no-image text,
		 * and returns before any adapter is created.
		 */
		protected void showPhotos(ArrayList<MediaItem> photos) {
			NewImagePhotoActivity.this.albumNameView.setText(this.albumName);
			NewImagePhotoActivity.this.countView.setText(photos.size() + " Picture(s)");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			if (photos.size() < 1) {
				NewImagePhotoActivity.this.findViewById(R.id.tvNoImage).setVisibility(View.VISIBLE);
				NewImagePhotoActivity.this.findViewById(R.id.ll_header).setVisibility(View.GONE);
				NewImagePhotoActivity.this.findViewById(R.id.rlGetSelected).setVisibility(View.GONE);
				NewImagePhotoActivity.this.getGridView().setVisibility(View.GONE);
				return;
			} else {
				// The first item is the newest image, since loadPhotos sorts by date taken
				// descending. It is center-cropped and loaded as a Bitmap so ThumbnailTarget can
				// make it round.
				RequestBuilder<Bitmap> requestBuilder = Glide.with(NewImagePhotoActivity.this.getApplicationContext())
						.asBitmap()
						.load(photos.get(0).path)
						.centerCrop();
				requestBuilder.error(R.drawable.error_image).into(new ThumbnailTarget(NewImagePhotoActivity.this.albumThumb));
			}
			NewImagePhotoActivity.this.selector = new SelectionAdapter(NewImagePhotoActivity.this, photos, NewImagePhotoActivity.this);
			// Starts the count at zero before the grid is shown.
			NewImagePhotoActivity.this.selector.setSelectedCount(0);
			NewImagePhotoActivity.this.getGridView().setAdapter(NewImagePhotoActivity.this.selector);
		}

		/**
		 * Replaces the default bitmap display with a circular RoundedBitmapDrawable on the album
		 * thumbnail.
		 */
		class ThumbnailTarget extends BitmapImageViewTarget {
			ThumbnailTarget(ImageView view) {
				super(view);
			}

			@Override
			protected void setResource(Bitmap bitmap) {
				RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(NewImagePhotoActivity.this.getResources(), bitmap);
				roundedDrawable.setCircular(true);
				NewImagePhotoActivity.this.albumThumb.setImageDrawable(roundedDrawable);
			}
		}
	}


	private GridView getGridView()
	{
		return this.gridView;
	}


	/**
	 * Same checks as the album screen's task, but it also finishes NewImageAlbumActivity through
	 * its static currentActivity. An exception at any finish call skips the rest of that block.
	 */
	class ExitCheckTimerTask extends TimerTask {

		public void run() {
            try {
                if (AppUtils.isInCall(telephonyManager) || !AppUtils.getTopPackageName(getApplicationContext()).equals(getPackageName())) {
                    MainActivity.activeInstance.finish();

                    NewImageAlbumActivity.currentActivity.finish();
                    ImportActivity.instance.finish();
                    NewImagePhotoActivity.this.finish();
                }
                if (!AppUtils.isScreenOn(powerManager)) {
                    startActivity(new Intent(getApplicationContext(), ClockActivity6.class));
                    MainActivity.activeInstance.finish();

                    NewImageAlbumActivity.currentActivity.finish();
                    ImportActivity.instance.finish();
                    NewImagePhotoActivity.this.finish();
                }
            }catch (Exception e) {
            }}}


}
