/*
 * Runs the main screen of a file vault: it lists the folders and files under
 * AppConfig.currentPath, which defaults to a folder inside the app's private files dir, and lets
 * the user open, sort, select, move, delete and restore entries. loadItems rebuilds the static
 * items list on a background thread and then builds a fresh adapter for the grid or the list view.
 * The sort listener and the delete and restore tasks edit that same list, then call
 * notifyDataSetChanged. A long press enters selection mode, and showNormalHeader leaves it; the
 * tasks take their targets from the adapter's selection. Back walks up to the vault root and then
 * offers an exit sheet, while onStop schedules a lock check.
 */
package krk.timerlock.timervault;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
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
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import ads.AdCallback;
import ads.AdFlags;
import ads.AdManager;
import ads.AppDialogs;
import ads.FileHelper;
import ads.FileItem;
import ads.StoragePaths;
import ads.UiHelper;

import skeleton.AdContainer;
import skeleton.AdContainerFactory;
import dialogs.BottomSheetDialog;
import config.AppConfig;
import adapters.DirListAdapter;
import filelist.FileGridAdapter;
import utils.AppUtils;
import utils.MessageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import com.daimajia.numberprogressbar.NumberProgressBar;

import org.apache.commons.io.FileUtils;

public class MainActivity extends AppCompatActivity
		implements OnClickListener, OnItemClickListener,OnItemLongClickListener {
	/**
	 * Static, so it outlives this instance; written only in onItemClick, just before a file viewer
	 * is started.
	 */
	static int selectedPosition;
	/**
	 * Raw list of FileItem shared with the current adapter. loadItems replaces it with a new list,
	 * while the sort listener and the tasks edit it in place and then notify the adapter.
	 */
	public static ArrayList items = new ArrayList<>();

	/**
	 * Set in onCreate and used as the Context for list animations, hint dialogs and the rate
	 * dialog.
	 */
	public static MainActivity activeInstance;
    AdManager adManager;
	FileGridAdapter adapter;
	ImageButton addButton;
	ListView listView;
	GridView gridView;
	FrameLayout gridStyleButton, listStyleButton;
	RelativeLayout headerLayout, addBtnLayout, headerEditLayout;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	SharedPreferences.Editor prefsEditor;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	View nightModeView;
	/**
	 * selectionMode is true from enterSelectionMode until showNormalHeader. isGrid, isNewFirst and
	 * foldersFirst mirror preferences of the same names. animateList decides whether the next
	 * loadItems animates the list in.
	 */
	boolean selectionMode, isGrid, isNewFirst, foldersFirst, animateList,
			navigated;
	/**
	 * Copy of items filled on the background thread in loadItems; it is cleared together with
	 * items before each reload after an activity result.
	 */
	ArrayList loadedItems = new ArrayList<>();
	TextView emptyText;
	PopupWindow sortPopup;
	private FirebaseAnalytics analytics;

    /**
     * Name of the vault root folder under getFilesDir(). onBackPressed treats any path whose last
     * segment matches it, ignoring case, as the root.
     */
    private String lockFolderName = "locker1762" ;

	String url;
	int appUseCount;
	/**
	 * Read from the "selectedPos" preference: 0 only goes to the home screen, 1 also launches the
	 * saved package, and 2 also opens the saved URL.
	 */
	public int faceDownAction;
	/**
	 * Sheet currently offered on back at the root. It is dismissed before a new one is built, and
	 * set back to null if building or showing one throws.
	 */
	BottomSheetDialog.BottomSheetBuilder exitSheet = null;

	// Back at the vault root: show the exit sheet.
	private void handleRootBack() {

        // Any exception while re-initialising AppUtils or building the sheet closes the task
        // instead, so back at the root never leaves the user stuck.
        try {
                AppUtils.init(getApplicationContext());
                if (exitSheet != null) {
                        exitSheet.dismiss();
                }
                showExitDialog();
        } catch (Exception e) {
                finishTask();
        }
	}

	/**
	 * Used both after the exit sheet is confirmed (through FinishRunnable) and when handleRootBack
	 * fails.
	 */
	void  finishTask(){
		finishAndRemoveTask();
	}

	// Show add-files hint if list is empty.
    private void updateEmptyView() {
        // This only turns the hint on. Hiding it again when entries exist happens in loadItems'
        // onPostExecute.
        if (adapter.getCount() < 1) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.add_files_string));
        }
    }

    // Recursive delete for directories (used before directory removal).
    private void deleteContents(File dir) {
        // Depth first: a subdirectory's children go before the subdirectory itself, because
        // File.delete fails on a non-empty directory. The directory passed in is not deleted here;
        // every caller deletes it afterwards.
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
                file.delete();
            } else {
                file.delete();
            }
        }
    }

    // Async load of items list, applies sort preferences.
    private void loadItems() {
		// Three steps run in order. onPreExecute shows "Loading data..." and repairs the path,
		// doInBackground builds the list, and onPostExecute attaches a new adapter to whichever
		// view isGrid selects.
		new AsyncTask<Void, Void, Void>() {
			// Build list from path (folders + files) with sort options.
			private ArrayList buildItems(final String path) {
				// Two passes over one listFiles result, first for folders and then for files. Each
				// group is reversed when isNewFirst is set, and the groups are joined in the order
				// foldersFirst gives. Example: listFiles gives [A/, b.jpg, C/] with isNewFirst and
				// foldersFirst set, which yields folders [C, A], files [b.jpg] and the result [C,
				// A, b.jpg].
				final ArrayList items = new ArrayList<>();
				final ArrayList folders = new ArrayList<>();

					final File[] files = new File(path).listFiles();
					for (File file : files) {
						if (file.isDirectory()) {
							final String folderPath = file.getAbsolutePath();
							// Takes the last path segment, so ".../locker1762/Trips" gives
							// "Trips".
							final String folderName = folderPath.substring(
									folderPath.lastIndexOf("/")+1,
									folderPath.length());
							// Folders carry isFile false, which is how onItemClick and the sort
							// listener tell them apart from files.
							folders.add(new FileItem(folderPath, false,
									folderName, false, AppConfig.folderType));
						}
					}

					if (isNewFirst) {
						if (!folders.isEmpty()) {
							Collections.reverse(folders);
						}
					}

					final ArrayList filesList = new ArrayList<>();

					for (File file : files) {
						if (!file.isDirectory()) {
							final String filePath = file.getAbsolutePath();
							final String fileName = file.getName();
							boolean highlighted = false;
							// Files that match no pattern keep imageType with highlighted false.
							int type = AppConfig.imageType ;
							// This is a case-sensitive test of how the name ends, using only the
							// spellings listed. For example, "clip.mp4" tests as video, while a
							// note saved as "Savings .txt" (it holds "avi") stays a note.
							if (filePath.endsWith("jpg") || filePath.endsWith("jpeg")
									|| filePath.endsWith("JPG") || filePath.endsWith("JPEG")
									|| filePath.endsWith("PNG") || filePath.endsWith("png")
									|| filePath.endsWith("gif")) {
								type = AppConfig.imageType;
								highlighted = true;
							}
							else if (filePath.endsWith("mp4") || filePath.endsWith("MP4")
									|| filePath.endsWith("3gp") || filePath.endsWith("avi")
									|| filePath.endsWith("wmv") || filePath.endsWith("mkv")) {
								type = AppConfig.videoType;
								highlighted = true;
							}
							else if(filePath.endsWith("txt")){
								type = AppConfig.textType  ;
							}
							filesList.add(new FileItem(filePath, true, fileName,
									highlighted, type));
						}
					}

					if (isNewFirst) {
						if (!filesList.isEmpty()) {
							Collections.reverse(filesList);
						}
					}
					if (foldersFirst) {
						items.addAll(folders);
						items.addAll(filesList);
					} else {
						items.addAll(filesList);
						items.addAll(folders);
					}
					return items;
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The static field is pointed at a brand-new list here. The adapter built in
				// onPostExecute is the one that receives this instance.
				items = buildItems(AppConfig.currentPath);
				loadedItems.clear();
				for (Object item : items) {
					loadedItems.add(item);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (isGrid) {
					// The static layout id is set before the adapter is constructed so it matches
					// the view being shown, and a click listener and a long-click listener are
					// attached each time.
					FileGridAdapter.layoutResId = R.layout.raw_item_grid;
					adapter = new FileGridAdapter(MainActivity.this, items,
							false);
					gridView.setVisibility(View.VISIBLE);
					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(MainActivity.this);
					gridView.setOnItemLongClickListener(MainActivity.this);
					// animateList is true after opening a folder and false after going back,
					// because back has already played its own exit animation.
					if (animateList) {
						final Animation animation = AnimationUtils
								.loadAnimation(activeInstance,
										R.anim.activitychange);
						gridView.startAnimation(animation);
					}
				} else {
					FileGridAdapter.layoutResId = R.layout.raw_item_list;
					adapter = new FileGridAdapter(MainActivity.this, items,
							false);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(MainActivity.this);
					listView.setOnItemLongClickListener(MainActivity.this);
					if (animateList) {
						final Animation animation = AnimationUtils
								.loadAnimation(activeInstance,
										R.anim.activitychange);
						listView.startAnimation(animation);

					}
				}
				// Hides the hint when the list has entries and shows the "add files" text when it
				// is empty; this replaces the loading text set in onPreExecute.
				if (items.size() > 0) {
					emptyText.setVisibility(View.GONE);

				} else {
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(getResources().getString(
							R.string.add_files_string));
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("Loading data...");
				emptyText.setTypeface(AppUtils.typeface);
				// A null path, or one shorter than five characters, falls back to the vault root
				// before the background step reads it.
				if (AppConfig.currentPath == null
						|| AppConfig.currentPath.length() < 5) {
					AppConfig.currentPath = MainActivity.this.getFilesDir()
							+ "/" + lockFolderName ;
				}
				super.onPreExecute();
			}

		}.execute();
	}

	// Restore default header UI when exiting selection mode.
	private void showNormalHeader() {
		// Restores the normal status bar colour, clears the adapter's selection, brings back the
		// add button and swaps the edit header for the normal header using reverse animations.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));

		selectionMode = false;
		adapter.setItemVisibility(View.GONE);
		adapter.clearSelection();
		adapter.notifyDataSetChanged();
		addBtnLayout.setVisibility(View.VISIBLE);

		addButton.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.btn_scaleup_and_come));
		final Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rev_header_animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The edit header is hidden only when its exit animation ends, so the slide-out
				// stays visible.
				headerEditLayout.setVisibility(View.GONE);
			}

		});
		headerEditLayout.startAnimation(animation);

		headerLayout.setVisibility(View.VISIBLE);
		headerLayout.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rev_header_edit_animation));
	}

	private void showExitDialog() {
		// The native ad is requested into the sheet's custom header before the sheet is built. The
		// sheet is not cancelable, so it closes only through its Yes, No or Rate buttons.
		View view = View.inflate(getApplicationContext(), R.layout.ios_exit_header, null);
		RelativeLayout adContainer = view.findViewById(R.id.ad_container);
		AdContainer container = AdContainerFactory.create(
				(RelativeLayout) view.findViewById(R.id.ad_container_skeleton));
		container.prepare();
		adManager.loadNativeByProvider(this, adContainer, container, "BackNative", false);

		try {
			exitSheet = new BottomSheetDialog.BottomSheetBuilder(MainActivity.this).setStyle(BottomSheetDialog.DialogStyle.BOTTOM_SHEET)
					.setCustomView(view)
					.setTitle(getResources().getString(R.string.exitdialog))
					.setMessage(getResources().getString(R.string.wanttoExit))
					.setCancelable(false)
					.addButton(getResources().getString(R.string.yes), -1, getResources().getColor(R.color.yellow_clr), BottomSheetDialog.ButtonPosition.POSITIVE, BottomSheetDialog.TextAlignment.JUSTIFIED, (dialog, which) -> onExitConfirmed(dialog, which))
					.addButton(getResources().getString(R.string.no), -1, getResources().getColor(R.color.green_clr), BottomSheetDialog.ButtonPosition.NEGATIVE, BottomSheetDialog.TextAlignment.JUSTIFIED, (dialog, which) -> onExitCancelled(dialog, which))
					.addButton(getResources().getString(R.string.rateUs), -1, getResources().getColor(R.color.red_clr), BottomSheetDialog.ButtonPosition.NEGATIVE, BottomSheetDialog.TextAlignment.JUSTIFIED, (dialog, which) -> onRateUsClicked(dialog, which));
			exitSheet.show();
		}catch (Exception e){
			exitSheet = null;
		}

	}

	private void onExitConfirmed(DialogInterface dialog, int which) {
		dialog.dismiss();
		// FinishRunnable runs 300 ms after the dismiss; it resets ClockActivity.passwordMatched
		// before removing the task.
		new Handler().postDelayed(new FinishRunnable(MainActivity.this), 300);
	}

	private static void onExitCancelled(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private void onRateUsClicked(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Opens this app's own store page through openPlayStore.
		openPlayStore(MainActivity.this, getPackageName());
	}

	// Play Store link prefixes.
	private static final String MARKET_PREFIX = "market://details?id=";
	private static final String WEB_PREFIX = "http://play.google.com/store/apps/details?id=";

	private void logScreenAnalytics(Context context) {
		try {
			// The event name has the class name appended, for example
			// "select_contentkrk.timerlock.timervault.MainActivity". Exceptions are swallowed so
			// an analytics failure cannot stop onCreate.
			analytics = FirebaseAnalytics.getInstance(context);
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, this.getClass().getName() + "");
			analytics.logEvent("select_content" + this.getClass().getName(), params);

		} catch (Exception e) {
		}
	}


	public static void openPlayStore(Context context, String appName) {
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_PREFIX + appName));

		// NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
		// MULTIPLE_TASK opens it as its own task. NEW_TASK is needed because the context passed in
		// may not be an Activity.
		rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(rateIntent);
		} catch (ActivityNotFoundException e) {
			// No app handles market: links, so the web URL is opened in its place.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_PREFIX + appName)));
		} catch (Exception e) {
			// Any other launch failure ends with a short "try again" toast.
			Toast.makeText(context, context.getResources().getString(R.string.tryAgain), Toast.LENGTH_SHORT).show();
		}
	}

	// Enter selection mode and animate UI header.
	private void enterSelectionMode(int pos) {
		// A negative pos enters selection mode without preselecting any entry. selectionMode is
		// set last, after the adapter has been told to show its selection state.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(R.color.toolbar_color_selected_dark));
		headerEditLayout.setVisibility(View.VISIBLE);

		addButton.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.btn_scaledown_and_go));
		final Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.header_animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The normal header and the add button disappear only after the header animation
				// ends.
				headerLayout.setVisibility(View.GONE);
				addBtnLayout.setVisibility(View.GONE);
			}

		});
		headerLayout.startAnimation(animation);

		headerEditLayout.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.header_edit_animation));
		adapter.setItemVisibility(View.VISIBLE);
		if (pos >= 0) {
			adapter.selectItem(pos);
		}
		adapter.notifyDataSetChanged();
		selectionMode = true;
	}

	// Handle sort popup interactions.
	class SortChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int id) {
			switch (id) {
			case R.id.radioNew:
				isNewFirst = true;
				break;
			case R.id.radioOld:
				isNewFirst = false;
				break;
			case R.id.radioFolders:
				foldersFirst = true;
				break;
			case R.id.radioFiles:
				foldersFirst = false;
				break;
			}

			final ArrayList fileItems = new ArrayList<>();
			final ArrayList folderItems = new ArrayList<>();

			// Items with isFile false (folders and the intruder entry) are grouped with the folders here.
			for (Object object : items) {
				final FileItem item = (FileItem) object;
				if (item.isFile) {
					fileItems.add(item);
				} else {
					folderItems.add(item);
				}
			}

			// Reversing is enough because newest-first and oldest-first are mirror images of the
			// same listing. A RadioGroup reports only real changes, so each report flips the order
			// exactly once.
			if (id == R.id.radioNew || id == R.id.radioOld) {
				if (!folderItems.isEmpty()) {
					Collections.reverse(folderItems);
				}
				if (!fileItems.isEmpty()) {
					Collections.reverse(fileItems);
				}
			}

			// Clearing and refilling the same list keeps the adapter's reference valid, so
			// notifyDataSetChanged is enough.
			items.clear();
			if (foldersFirst) {
				items.addAll(folderItems);
				items.addAll(fileItems);
			} else {
				items.addAll(fileItems);
				items.addAll(folderItems);
			}

			if (isGrid) {
				gridView.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in));
			} else {
				listView.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in));
			}

			adapter.notifyDataSetChanged();
			// The choice is saved so loadItems and the next onCreate apply it, and the popup
			// closes after every change.
			editor.putBoolean("isNewFirst", isNewFirst);
			editor.putBoolean("foldersFirst", foldersFirst);
			editor.commit();
			sortPopup.dismiss();
		}
	}

	/**
	 * sensorManager stays null unless the "faceDown" preference was on in onCreate; onResume and
	 * onStop register and unregister the listener only when it is set.
	 */
	SensorManager sensorManager;
	Sensor sensor;
	/**
	 * Latched true on the first face-down reading and not reset in this class, so the action runs
	 * at most once for each instance of the activity.
	 */
	boolean sensorTriggered;
	private SensorEventListener faceDownListener = new FaceDownListener();
	class FaceDownListener implements SensorEventListener {
		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				float z = event.values[2];
				// values[2] is the accelerometer's z axis in m/s². Lying face down puts gravity
				// near -9.8 on it, so the action fires only for readings strictly between -10 and
				// -9.
				if ((z <= 9 || z >= 10) && z > -10 && z < -9) {

					if (!sensorTriggered) {
						sensorTriggered = true;
						// Every action first brings up the home screen; action 1 then launches the
						// package saved as "Package_Name".
						if (faceDownAction == 1) {
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.addCategory(Intent.CATEGORY_HOME);
							home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(home);
							String packageName = prefs.getString("Package_Name",null);
							AppUtils.launchApp(getApplicationContext(),	getPackageManager(),packageName);
						}

						if (faceDownAction == 2) {
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.addCategory(Intent.CATEGORY_HOME);
							home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(home);
							// If no URL was saved, Uri.parse(null) throws and the catch below ends
							// the handling silently.
							url = prefs.getString("URL_Name",null);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}

						if (faceDownAction == 0) {
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.addCategory(Intent.CATEGORY_HOME);
							home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(home);
						}
					}

				}
			} catch (Exception e) {
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	}

	/**
	 * The radio buttons are checked before the listener is attached, so showing the current state
	 * does not trigger a re-sort. The popup is 150 dp wide and opens below the sort button,
	 * shifted 10 px right and 50 dp up.
	 */
	private void showSortPopup() {
		sortPopup = new PopupWindow(this);
		final View view = getLayoutInflater().inflate(R.layout.sort_popup,
				null);
		final RadioButton rNew = (RadioButton) view
				.findViewById(R.id.radioNew);
		final RadioButton rOld = (RadioButton) view
				.findViewById(R.id.radioOld);
		final RadioButton rFolders = (RadioButton) view
				.findViewById(R.id.radioFolders);
		final RadioButton rFiles = (RadioButton) view
				.findViewById(R.id.radioFiles);
		if (isNewFirst) {
			rNew.setChecked(true);
		} else {
			rOld.setChecked(true);
		}
		if (foldersFirst) {
			rFolders.setChecked(true);
		} else {
			rFiles.setChecked(true);
		}
		final RadioGroup orderGroup = (RadioGroup) view
				.findViewById(R.id.radioGroup1);
		final RadioGroup groupingGroup = (RadioGroup) view
				.findViewById(R.id.radioGroup2);
		orderGroup.setOnCheckedChangeListener(sortListener);
		groupingGroup.setOnCheckedChangeListener(sortListener);
		sortPopup.setContentView(view);
		sortPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// A background drawable lets a touch outside the popup dismiss it, together with
		// setOutsideTouchable.
		sortPopup.setBackgroundDrawable(new BitmapDrawable());
		sortPopup.setOutsideTouchable(true);
		sortPopup.setFocusable(true);
		int width = (int) AppUtils.dpToPx(150, this);
		int offsetY = (int) AppUtils.dpToPx(50, this);
		sortPopup.setWidth(width);
		final View anchor = findViewById(R.id.rlSort);
		sortPopup.showAsDropDown(anchor, 10, -offsetY);
	}
	/**
	 * One instance serves both radio groups; onCheckedChanged tells them apart by the checked id.
	 */
	SortChangeListener sortListener = new SortChangeListener();

	// Shows a short toast; posted with a delay by showToastDelayed.
	class ToastRunnable implements Runnable {

		private final String message;

		ToastRunnable(String message) {
			this.message = message;
		}

		@Override
		public void run() {
			Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}

	public void restoreItem(int pos) {
		// The RestoreTask constructor walks the entry's whole tree on the calling thread before
		// execute starts the background work.
		final RestoreTask restoreTask = new RestoreTask(
				(FileItem) items.get(pos));
		restoreTask.execute();
	}

	public void showToastDelayed(String message) {
		// The toast appears one second later, so it shows after any dialog or activity transition
		// in progress.
		new Handler().postDelayed(new ToastRunnable(message), 1000);
	}

	public void addIntruderSelfie(final String path) {
		// The entry is typed as a folder with isFile false, so a tap opens its path as a folder,
		// and it is inserted at index 0 on the list the adapter currently shows.
		FileItem item = new FileItem(path, false, "IntruderSelfie",
				false, AppConfig.folderType);
		items.add(0,item);
		adapter.notifyDataSetChanged();
	}

	public void deleteItem(int pos) {
		final DeleteTask task = new DeleteTask((FileItem) items.get(pos));
		task.execute();
	}

	void showDelayedPrompt() {
		// Shows the uninstall warning two seconds after an import, passing the shared editor so
		// the dialog can save its state.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AppDialogs.showUninstallWarning(MainActivity.this, editor);
			}
		}, 2000);
	}

	// Callback after file export completes.
	public void onFileExported(final FileItem item) {
		// The entry is removed by equality from the shared list, and the adapter is refreshed
		// right away while the toast follows a second later.
		items.remove(item);
		adapter.notifyDataSetChanged();
		showToastDelayed(getString(R.string.file_exported));
	}

	// Callback after file delete completes.
	public void onFileDeleted(final FileItem item) {
		items.remove(item);
		adapter.notifyDataSetChanged();
		showToastDelayed(getString(R.string.file_deleted));
	}

	@Override
	public void attachBaseContext(final Context context) {
		// The locale is applied before super, so every resource this activity loads resolves in
		// the chosen language.
		super.attachBaseContext(FileHelper.wrapContextWithLocale(context,
				FileHelper.getLanguageCode(context)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored. The request codes are 98794 for import, 9510
        // for move and 423 for the note viewer.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 98794) {
                // The uninstall warning is shown while fewer than two adds are counted.
                if (prefs.getInt("addCount", 0) < 2) {
                        showDelayedPrompt();
                }
                // rateCount is read before this import is counted. Example: after five earlier
                // imports count is 5, so the dialog appears on the sixth import and 6 is stored;
                // it appears again on the ninth, unless "neverRate" is set.
                int count = prefs.getInt("rateCount",0);
                if (!prefs.getBoolean("neverRate",  false)){
                        if (count == 5 || prefs.getInt("rateCount",0) == 8){
                                AppDialogs.showRateDialog(activeInstance, prefs);
                        }

                }
                editor.putInt("rateCount", count+1);
                editor.commit();
                // Both lists are emptied so the reload starts from disk instead of adding to stale
                // entries.
                items.clear();
                loadedItems.clear();
                showToastDelayed(getString(R.string.file_added));
                loadItems();
                if (prefs.getBoolean("isAccessibilityServicePermission", false)){
                        adManager.showFullOnOtherScreen(this, "MainFull", new AdCallback() {
                            @Override
                            public void onResult(boolean showed) {}
                        });
                }
        } else if (requestCode == 9510) {
                // The moved entries were chosen in selection mode, so that mode is left before the
                // list is reloaded.
                showNormalHeader();
                items.clear();
                loadedItems.clear();
                showToastDelayed(getString(R.string.file_s_moved));
                loadItems();
        } else if (requestCode == 423) {
                items.clear();
                loadedItems.clear();
                loadItems();
        }
	}

	@Override
	public void onBackPressed() {
        // The back ad runs first, and all navigation happens in its callback whether or not an ad
        // showed. Example: from ".../locker1762/Trips", back sets the path to ".../locker1762",
        // plays the exit animation and reloads when it ends.
        adManager.showFullOnBack(this, "BackFull", new AdCallback() {
            @Override
            public void onResult(boolean showed) {
                if (selectionMode) {
                        showNormalHeader();
                } else {
                        java.io.File file = new java.io.File(AppConfig.currentPath);
                        // The root is recognised by folder name alone, trimmed and compared
                        // without case.
                        if (file.getName().trim().equalsIgnoreCase(lockFolderName)) {
                                handleRootBack();
                        } else {
                                AppConfig.currentPath = file.getParent();
                                animateList = false;
                                navigated = true;
                                final Animation exitAnimation = AnimationUtils.loadAnimation(activeInstance, R.anim.exit);
                                exitAnimation.setAnimationListener(new ExitAnimationListener());
                                // An empty list has nothing to animate out, so it reloads at once.
                                if (items.size() <= 0) {
                                        loadItems();
                                } else if (isGrid) {
                                        gridView.startAnimation(exitAnimation);
                                } else {
                                        listView.startAnimation(exitAnimation);
                                }
                        }
                }
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The import screen's result comes back to onActivityResult under request code 98794.
		case R.id.add_btn:
			startActivityForResult(new Intent(getApplicationContext(),
					ImportActivity.class ), 98794);
			break;
		case R.id.list_style:
			// Switching layout saves the choice, resets tagReady and attaches a new adapter over
			// the same list with the other row layout, then swaps which view and which toggle
			// button are visible.
			isGrid = false;
			editor.putBoolean("isGrid", isGrid);
			editor.commit();
			FileGridAdapter.layoutResId = R.layout.raw_item_list;
			FileGridAdapter.tagReady = false;
			listStyleButton.setVisibility(View.GONE);
			gridStyleButton.setVisibility(View.VISIBLE);
			adapter = new FileGridAdapter(MainActivity.this,
					items, false);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			break;
		case R.id.grid_style:
			isGrid = true;
			editor.putBoolean("isGrid", isGrid);
			editor.commit();
			FileGridAdapter.layoutResId = R.layout.raw_item_grid;
			FileGridAdapter.tagReady = false;
			listStyleButton.setVisibility(View.VISIBLE);
			gridStyleButton.setVisibility(View.GONE);
			adapter = new FileGridAdapter(MainActivity.this,
					items, false);
			gridView.setAdapter(adapter);
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			break;
		case R.id.rlCancel:
			showNormalHeader();
			break;
		case R.id.rlCalc:
			onBackPressed();
			break;
		case R.id.rlSetting:
			startActivity(new Intent(getApplicationContext(),
					SettingActivity.class ));
			break;
		case R.id.rlSort:
			showSortPopup();
			break;
		case R.id.rlRestore: {
			// Defaults to "<downloads>/<app name>" the first time, and this path is the chooser's
			// first entry.
			if (AppConfig.restorePath == null) {
				AppConfig.restorePath = StoragePaths.getDownloadPath(getApplicationContext())
						+ "/" + getResources().getString(R.string.app_name);
			}
			final ArrayList<String> dirNames = new ArrayList<>();
			final ArrayList<String> dialogPaths = new ArrayList<>();
			dirNames.add("Timer folder (internal memory)");
			dialogPaths.add(AppConfig.restorePath);
			// Index 1 is the secondary volume when one exists. Stripping
			// "/Android/data/<package>/files" turns "<volume>/Android/data/<package>/files/Timer"
			// into "<volume>/Timer"; if the package name is still in the result, the strip did not
			// match and the option is left out.
			final File[] storages = ContextCompat.getExternalFilesDirs(
					getApplicationContext(), "Timer");
			if (storages != null && storages.length > 1) {
				final String sdcardDir = new File(storages[1], "")
						.getAbsolutePath().replace(
								"/Android/data/" + getPackageName() + "/files",
								"");
				if (!sdcardDir.contains(getPackageName())) {
					dirNames.add("Timer folder (external sdcard)") ;
					dialogPaths.add(sdcardDir) ;
				}
			}

			final Dialog dialog = new Dialog(MainActivity.this,
					R.style.CustomDialogTheme);
			final View view = getLayoutInflater().inflate(
					R.layout.dialog_restore_chooser, null);
			((TextView) view.findViewById(R.id.textView1))
					.setTypeface(AppUtils.typeface);
			final ListView listView = (ListView) view
					.findViewById(R.id.lvDirs);
			final DirListAdapter adapter = new DirListAdapter(dirNames,
					dialogPaths, getApplicationContext());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new RestoreChooserListener(dialog, dialogPaths));
			dialog.setContentView(view);
			dialog.show();
			break;
		}
		case R.id.rlMove: {
			// The selected paths go to the move screen, and its result comes back as 9510.
			final ArrayList selectedPaths = adapter.getSelectedPaths();
			if (selectedPaths.size() > 0) {
				final Intent intent = new Intent(getApplicationContext(),
						MoveFileActivity.class);
				intent.putExtra("filePaths", selectedPaths);
				startActivityForResult(intent, 9510);
			} else {
				showToastDelayed(getString(R.string.select_atleast_one_item));
			}
			break;
		}
		case R.id.rlDelete: {
			final Dialog deleteDialog = new Dialog(MainActivity.this,
					R.style.CustomDialogTheme);
			View deleteView = getLayoutInflater().inflate(
					R.layout.delete_dialog, null);
			((TextView) deleteView.findViewById(R.id.textView1))
					.setTypeface(AppUtils.typeface);
			((TextView) deleteView.findViewById(R.id.tv_dialogText))
					.setTypeface(AppUtils.typeface);
			deleteDialog.setContentView(deleteView);
			// Confirm deletes every selected entry through DeleteAllTask; cancel only closes the
			// dialog.
			deleteView.findViewById(R.id.rlConfirm).setOnClickListener(
					new ConfirmDeleteListener(deleteDialog));
			deleteView.findViewById(R.id.rlCancel).setOnClickListener(
					new CancelDialogListener(deleteDialog));
			deleteDialog.show();
			break;
		}
		case R.id.rlInfo:
			AppDialogs.showUninstallWarning(MainActivity.this, editor);
			break;
		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Keeps the screen on while this activity runs, and reads view and sort preferences with
		// the defaults list view, oldest first and folders first.
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UiHelper.applyStatusBarStyle(this, getWindow());
		setContentView(R.layout.activity_main);

		AppUtils.init(getApplicationContext());
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Two editors are opened on the same preferences; they write to the same file.
		prefsEditor = prefs.edit();
		editor = prefs.edit();
		adManager = new AdManager(getApplicationContext());
		logScreenAnalytics(getApplicationContext());
		isGrid = prefs.getBoolean("isGrid", false);
		isNewFirst = prefs.getBoolean("isNewFirst", false);
		foldersFirst = prefs.getBoolean("foldersFirst", true);
		editor.putBoolean("isHomeStart", true);
		editor.apply();
		editor.commit();
		activeInstance = this;

		AppUtils.applyNightMode(nightModeView = findViewById(R.id.viewNightMode));

		emptyText = ((TextView) findViewById(R.id.textView2));
		emptyText.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
		((TextView) findViewById(R.id.textView3)).setTypeface(AppUtils.typeface);
		// appUse is raised in onDestroy, so it reads 10 on the eleventh onCreate. The hint shows
		// one second later then, unless "forgetHintNew" is set, or on any launch while
		// "showHinttNew" is still true.
		appUseCount = prefs.getInt("appUse", 0);
		if (prefs.getBoolean("showHinttNew", true) || (!prefs.getBoolean("forgetHintNew", false) && appUseCount == 10)) {
			new Handler().postDelayed(new HintRunnable(), 1000);
		}

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        FileGridAdapter.tagReady = false;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Screen size is stored in static AppConfig fields for other code to read.
		AppConfig.screenHeight = displaymetrics.heightPixels;
		AppConfig.screenWidth = displaymetrics.widthPixels;

		headerLayout = (RelativeLayout) findViewById(R.id.header);
		headerLayout.setBackgroundColor(getResources().getColor(
					R.color.toolbar_color_unselected));

			addBtnLayout = (RelativeLayout) findViewById(R.id.rl_addBtn);

			headerEditLayout = (RelativeLayout) findViewById(R.id.header_edit);

			// currentPath is static and survives between instances, so it is reset to the root
			// only when null; mkdirs creates the vault root on first run.
			if (AppConfig.currentPath == null) {
				AppConfig.currentPath = getFilesDir() + "/" + lockFolderName ;
			}
			if (!(new File(AppConfig.currentPath)).exists()) {
				(new File(AppConfig.currentPath)).mkdirs();
			}

			addButton = (ImageButton) findViewById(R.id.add_btn);
			addButton.setOnClickListener(this);
			gridStyleButton = (FrameLayout) findViewById(R.id.grid_style);
			gridStyleButton.setOnClickListener(this);
			listStyleButton = (FrameLayout) findViewById(R.id.list_style);
			listStyleButton.setOnClickListener(this);
			findViewById(R.id.rlCalc).setOnClickListener(this);
			findViewById(R.id.rlSetting).setOnClickListener(this);
			findViewById(R.id.rlSort).setOnClickListener(this);
			findViewById(R.id.rlCancel).setOnClickListener(this);
			findViewById(R.id.rlRestore).setOnClickListener(this);
			findViewById(R.id.rlMove).setOnClickListener(this);
			findViewById(R.id.rlDelete).setOnClickListener(this);
			findViewById(R.id.rlInfo).setOnClickListener(this);

			listView = ((ListView) findViewById(R.id.listView1));
			// The list view gets its long-click listener later, when loadItems attaches an
			// adapter.
			listView.setOnItemClickListener(this);
			gridView = ((GridView) findViewById(R.id.gridView1));
			gridView.setOnItemClickListener(this);
			gridView.setOnItemLongClickListener(this);

			if (isGrid) {
				listStyleButton.setVisibility(View.VISIBLE);
				gridStyleButton.setVisibility(View.GONE);
			} else {
				gridStyleButton.setVisibility(View.VISIBLE);
				listStyleButton.setVisibility(View.GONE);
			}
			loadItems();

        // When the "isNew" preference is set, AppIntruderActivity opens on top of this screen.
        if (prefs.getBoolean("isNew", false)){
                startActivity(new Intent(getApplicationContext(), AppIntruderActivity.class));
        }
        try {
            // Registration failures are swallowed; for example, with no accelerometer, get(0)
            // throws and face-down stays off.
            if (prefs.getBoolean("faceDown", false)) {
                faceDownAction = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(faceDownListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);}
        } catch (Exception e) { }

    }

	@Override
	protected void onDestroy() {
            if (editor != null) {
                // Counts one finished use of this screen, which the hint check in onCreate reads.
                editor.putInt("appUse", appUseCount + 1);
                editor.commit();
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // AdFlags.adsLoaded takes the "isLoadOnResume" preference, defaulting to true.
            AdFlags.adsLoaded = prefs.getBoolean("isLoadOnResume", true);
            super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		try {
		FileItem item = (FileItem) items.get(pos);
		if (item.isFile) {
		selectedPosition = pos ;
		int type = item.type ;
		if(type == AppConfig.textType){
				Intent i = new Intent(getApplicationContext(), ViewNoteActivity.class );
				i.putExtra("filePath" , item.path) ;
				startActivityForResult(i, 423);
		} else if (type == AppConfig.imageType ){
				Intent i = new Intent(getApplicationContext(), ViewImageActivity.class);
				i.putExtra("name" , item.name);
				startActivity(i);
		} else if (type == AppConfig.videoType){
				Intent i = new Intent(getApplicationContext(), VideoViewNEWActivity.class) ;
				i.putExtra("videoPath" , item.path);
				startActivity(i);
		}
			return;
		}

			// Entering a folder empties the list, points currentPath at it and reloads with the
			// entry animation.
			FileGridAdapter.tagReady = false;
			items.clear();
			AppConfig.currentPath = item.path;
			navigated = false;
			animateList = true;
			loadItems();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos,
			long id) {
		// Returning true consumes the long press, so no item click follows it.
		enterSelectionMode(pos);
		return true;
	}

    @Override
    protected void onPause() {
        // Re-initialises AppUtils with the application context before the activity pauses.
        AppUtils.init(getApplicationContext());
        super.onPause();
    }

    @Override
    protected void onResume() {
            // The listener is registered again here because onStop unregisters it.
            if (nightModeView != null) {
                AppUtils.applyNightMode(nightModeView);
            }
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            }
            try {
                if (sensorManager != null) {
                    sensorManager.registerListener(faceDownListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            } catch (Exception e) {}
            super.onResume();
	}

	@Override
	public void onStart() {

		super.onStart();
	}

    @Override
    public void onStop() {
        // After unregistering the sensor, a lock check runs one second later on a Timer thread.
        super.onStop();
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(faceDownListener);
            }
        } catch (Exception e) {}
        if (telephonyManager != null) {
            new Timer().schedule(new LockCheckTask(), 1000);
        }
    }

	class ConfirmDeleteListener implements OnClickListener {
		private final Dialog dialog;

		ConfirmDeleteListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The selection is read before the dialog closes, and an empty selection only shows a
			// message.
			final ArrayList selectedItems = adapter.getSelectedItems();
			dialog.dismiss();
			if (selectedItems.size() < 1) {
				MessageUtils.show(MainActivity.this,
						getString(R.string.no_items_selected_to_delete));
			} else {
				final DeleteAllTask deleteAllTask = new DeleteAllTask(
						selectedItems);
				deleteAllTask.execute();
			}
		}
	}

	class CancelDialogListener implements OnClickListener {
		private final Dialog dialog;

		CancelDialogListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	class HintRunnable implements Runnable {
		@Override
		public void run() {
			AppDialogs.showHintDialog(MainActivity.activeInstance, editor);
		}
	}

	/**
	 * Runs once on the Timer's thread. The activity finishes if a call is in progress or another
	 * package is on top, and if the screen is also off it finishes and starts ClockActivity6 with
	 * CLEAR_TOP; both checks can apply.
	 */
	class LockCheckTask extends TimerTask {

		@Override
		public void run() {
			try {
				if (AppUtils.isInCall(telephonyManager)
						|| !AppUtils.getTopPackage(getApplicationContext())
						.equals(getPackageName())) {
					finish();
				}
				if (!AppUtils.isScreenOn(powerManager)) {
					finish();
                    Intent clockIntent = new Intent(getApplicationContext(), ClockActivity6.class);
                    clockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(clockIntent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The reload waits for the exit animation to end, so the old list stays visible while it
	 * plays.
	 */
	class ExitAnimationListener implements AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			loadItems();
		}
	}

	class RestoreChooserListener implements OnItemClickListener {

		private final Dialog dialog;
		private final ArrayList paths;

		RestoreChooserListener(Dialog dialog, ArrayList paths) {
			this.dialog = dialog;
			this.paths = paths;
		}

		@Override
		public void onItemClick(AdapterView adapter, View view, int position,
				long id) {
			dialog.dismiss();
			// The chosen path is stored in AppConfig before the selection is checked, so it stays
			// set even when nothing is selected.
			AppConfig.restorePath = (String) paths.get(position);
			final ArrayList selectedItems = MainActivity.this.adapter
					.getSelectedItems();
			if (selectedItems.size() < 1) {
				MessageUtils.show(MainActivity.this,
						getString(R.string.no_items_selected_to_restore));
			} else {
				if (AppConfig.restorePath == null) {
					AppConfig.restorePath = StoragePaths.getDownloadPath(getApplicationContext())
							+ "/" + getResources().getString(R.string.app_name);
				}
				// The destination root is created before UnhideTask copies files into it.
				final File destDir = new File(AppConfig.restorePath);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				final UnhideTask unhideTask = new UnhideTask(
						selectedItems);
				unhideTask.execute();
			}
		}
	}

	/**
	 * Deletes one entry, and a whole tree when it is a directory. It drops the entry from the
	 * shared list on the background thread and refreshes the adapter only in onPostExecute.
	 */
	public class DeleteTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		FileItem file;

		public DeleteTask(FileItem file) {
			this.file = file;
		}

		@Override
		protected Void doInBackground(Void... params) {

			final File myFile = new File(file.path);
			if (myFile.isDirectory()) {
				deleteContents(myFile);
				myFile.delete();
				items.remove(file);
			} else {
				myFile.delete();
				items.remove(file);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			adapter.notifyDataSetChanged();
			updateEmptyView();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle(getResources().getString(
					R.string.please_wait));
			progressDialog.setMessage(getResources().getString(
					R.string.it_takes_a_while_depending_on_file_size));
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Moves one vault entry out to AppConfig.restorePath and reports per-file percentage progress
	 * through a horizontal dialog.
	 */
	class RestoreTask extends AsyncTask<Void, String, File> {

		ProgressDialog progressDialog;
		FileItem file;
		String mimeType;
		int countAll;

		public RestoreTask(FileItem file) {
			this.file = file;
			final File myFile = new File(file.path);
			countAll(myFile);
		}

		/**
		 * Counts every entry below the given folder, recursing into subfolders. Example: a folder
		 * with two files and a subfolder holding one file gives 4; a plain file gives 0 because
		 * listFiles returns null.
		 */
		private void countAll(File file) {

			final File[] listFile = file.listFiles();
			if (listFile != null) {
				for (int i = 0; i < listFile.length; i++) {
					countAll++;
					if (listFile[i].isDirectory()) {
						countAll(listFile[i]);
					}
				}
			}
		}

		private void exportFile(File file) {
			final String filename = file.getAbsolutePath();
			final String newFileName = file.getName().toLowerCase();
			// A name without a dot is all base name, with no extension.
			final String pathWithoutExtension = newFileName.lastIndexOf(".") < 0 ? newFileName
					: newFileName.substring(0, newFileName.lastIndexOf("."));
			final String extension = newFileName.lastIndexOf(".") < 0 ? "" : newFileName.substring(
					newFileName.lastIndexOf(".") + 1, newFileName.length());

			if (extension.equals("jpg") || extension.equals("jpeg")
					|| extension.equals("png") || extension.equals("gif")) {
				mimeType = "image/*";
			} else if (extension.equals("mp4") || extension.equals("3gp")
					|| extension.equals("avi") || extension.equals("mkv")
					|| extension.equals("wmv")) {
				mimeType = "video/*";
			} else if (extension.equals("txt")) {
				// Text and unknown types get an empty MIME type, which the length check below
				// keeps from media registration.
				mimeType = "";
			} else {
				mimeType = "";
			}

			// Replacing the current folder with the restore root keeps subfolders. Example:
			// ".../Trips/Rome/a.jpg" with currentPath ".../Trips" goes to "<restore>/Rome/a.jpg".
			// On a clash the file goes to the restore root as "<base>_<timestamp>.<ext>", in
			// lowercase.
			File destDir = new File(filename.replace(AppConfig.currentPath,
					AppConfig.restorePath));
			if (!destDir.getParentFile().exists()) {
				destDir.getParentFile().mkdirs();
			}
			if (destDir.exists()) {
				destDir = new File(AppConfig.restorePath, pathWithoutExtension
						+ "_" + AppUtils.timestamp() + (extension.length() > 0 ? "." + extension : ""));
			}
			try {
				InputStream in = new FileInputStream(file);
				OutputStream out = new FileOutputStream(destDir);
				byte[] buffer = new byte[1024];
				int length;
				long progress = 0L;
				// available() serves as the total size. The long arithmetic keeps 100 × progress
				// from overflowing, so 512 of 2048 bytes reports 25.
				int size = in.available();
				while ((length = in.read(buffer)) != -1) {
					progress += length;
					publishProgress("" + (int) (100L * progress / size));
					out.write(buffer, 0, length);
				}
				out.flush();
				out.close();
				in.close();
				// The source is deleted only after the full copy, which turns the copy into a
				// move.
				if (!file.delete()) {
					FileUtils.deleteQuietly(file);
				}
				if (mimeType.length() > 2) {
					AppUtils.registerMedia(getApplicationContext(), destDir,
							mimeType);
				}
			} catch (Exception e) {
				// If the copy fails, FileUtils.moveFile is tried; if that also fails, a toast is
				// posted to the UI thread and the source stays in the vault.
				try {
					FileUtils.moveFile(file, destDir);
					if (mimeType.length() > 2) {
						AppUtils.registerMedia(getApplicationContext(),
								destDir, mimeType);
					}
				} catch (IOException moveError) {
					runOnUiThread(new RestoreFailedRunnable());
				}
			}
		}

		class RestoreFailedRunnable implements Runnable {
			@Override
			public void run() {
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(R.string.exception_file_export_failed),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected File doInBackground(Void... params) {
			// The returned File is the vault entry; onPostExecute reports success only when it no
			// longer exists.
			final File file = new File(this.file.path);
			// An entry that could not be restored stays in the vault, so it stays listed.
			if (!file.isDirectory()) {
				exportFile(file);
				if (!file.exists()) {
					items.remove(this.file);
				}
			} else {
				if (file.list().length > 0) {
					exportAll(file);
					file.delete();
					if (!file.exists()) {
						items.remove(this.file);
					}
				} else {
					file.delete();
					items.remove(this.file);
				}
			}
			return file;
		}

		@Override
		protected void onPostExecute(final File result) {
			// With the accessibility preference set, the ad runs first and the same cleanup
			// follows in its callback. restorePath goes back to the Downloads default after each
			// restore, so the next chooser lists it first.
			if (prefs.getBoolean("isAccessibilityServicePermission", false)){
                    adManager.showFullOnOtherScreen(MainActivity.this, "MainFull", new AdCallback() {
                        @Override
                        public void onResult(boolean showed) {
                                try {
                                        AppConfig.restorePath = StoragePaths.getDownloadPath(
                                                getApplicationContext())
                                                + "/"
                                                + getResources().getString(
                                                R.string.app_name);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                        }
                                } catch (Exception e) {
                                }
                                adapter.notifyDataSetChanged();
                                updateEmptyView();
                                if (!result.exists()) {
                                        Toast.makeText(
                                                MainActivity.this,
                                                getResources().getString(R.string.files_are_restored),
                                                Toast.LENGTH_SHORT).show();
                                }
                        }
                    });
			} else {
				try {
					AppConfig.restorePath = StoragePaths.getDownloadPath(
							getApplicationContext())
							+ "/"
							+ getResources().getString(
									R.string.app_name);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}
				adapter.notifyDataSetChanged();
				updateEmptyView();
				// A failed restore has told the user already and left the entry in the vault.
				if (!result.exists()) {
					Toast.makeText(
							MainActivity.this,
							getResources().getString(R.string.files_are_restored),
							Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MainActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
			progressDialog.setCancelable(false);
			progressDialog.setTitle(getResources().getString(
					R.string.restoring));
			progressDialog
					.setMessage(getString(R.string.please_do_not_press_home_button_or_lock_the_screen));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Values are percentage strings from exportFile, in the range 0 to 100.
			progressDialog.setProgress(Integer.parseInt(values[0]));
			super.onProgressUpdate(values);
		}

		/**
		 * Depth first: a subdirectory's files are exported before the subdirectory is deleted, and
		 * that delete succeeds only if every file left it.
		 */
		private void exportAll(File path) {
			final File[] fileList = path.listFiles();
			final int size = fileList.length;
			for (int i = 0; i < size; i++) {
				final File file = fileList[i];
				if (file.isDirectory()) {
					exportAll(file);
					file.delete();
				} else {
					exportFile(file);
				}
			}
		}

	}

	/**
	 * Deletes every selected entry and advances the dialog by one per entry; for example, three
	 * entries report 1, 2 and 3 against a maximum of 3.
	 */
	public class DeleteAllTask extends AsyncTask<Void, Integer, Void> {
		ProgressDialog progressDialog;
		ArrayList selectedList;

		public DeleteAllTask(ArrayList selectedList) {
			this.selectedList = selectedList;
		}

		@Override
		protected Void doInBackground(Void... params) {
			int count = 0;
			for (Object object : selectedList) {
				FileItem item = (FileItem) object;
				final File file = new File(item.path);
				if (file.isDirectory()) {
					deleteContents(file);
					file.delete();
				} else {
					file.delete();
				}
				items.remove(item);
				publishProgress(++count);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			// Deletion was started from selection mode, so that mode is left once the work is
			// done.
			showNormalHeader();
			adapter.notifyDataSetChanged();
			updateEmptyView();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle(getResources().getString(
					R.string.please_wait));
			progressDialog
					.setMessage(getString(R.string.it_takes_a_while_depending_on_file_size));
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			// The maximum is set to the number of entries, matching the counts sent by
			// publishProgress.
			progressDialog.setMax(selectedList.size());
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Restores the selected entries to AppConfig.restorePath behind a custom dialog that shows
	 * "n/total" and a per-file percentage bar.
	 */
	class UnhideTask extends AsyncTask<Void, Integer, Void> {

		NumberProgressBar progressBar;
		TextView countText;
		ArrayList selectedList;
		ProgressDialog dialog;

		/**
		 * Starts at 1 so the counter reads "1/3" while the first of three entries is processed.
		 */
		int processed = 1;
		int total;
		/**
		 * The bar moves only when a value exceeds this. Resetting it to -1 and publishing 0 before
		 * each file lets the bar drop back from 100 to 0.
		 */
		int lastProgress = -1;
		String mimeType;

		public UnhideTask(ArrayList selectedList) {
			this.selectedList = selectedList;
		}

		/**
		 * Uses the same naming, clash, copy-then-delete and fallback rules as
		 * RestoreTask.exportFile.
		 */
		private void copyFile(File file) {
			final String filename = file.getAbsolutePath();
			final String newFileName = file.getName().toLowerCase();
			final String pathWithoutExtension = newFileName.lastIndexOf(".") < 0 ? newFileName
					: newFileName.substring(0, newFileName.lastIndexOf("."));
			final String extension = newFileName.lastIndexOf(".") < 0 ? "" : newFileName.substring(
					newFileName.lastIndexOf(".") + 1, newFileName.length());

			if (extension.equals("jpg") || extension.equals("jpeg")
					|| extension.equals("png") || extension.equals("gif")) {
				mimeType = "image/*";
			} else if (extension.equals("mp4") || extension.equals("3gp")
					|| extension.equals("avi") || extension.equals("mkv")
					|| extension.equals("wmv")) {
				mimeType = "video/*";
			} else if (extension.equals("txt")) {
				mimeType = "";
			} else {
				mimeType = "";
			}
			File destDir = new File(filename.replace(AppConfig.currentPath,
					AppConfig.restorePath));
			if (!destDir.getParentFile().exists()) {
				destDir.getParentFile().mkdirs();
			}
			if (destDir.exists()) {
				destDir = new File(AppConfig.restorePath, pathWithoutExtension
						+ "_" + AppUtils.timestamp() + (extension.length() > 0 ? "." + extension : ""));
			}
			try {
				InputStream in = new FileInputStream(file);
				OutputStream out = new FileOutputStream(destDir);
				byte[] buffer = new byte[1024];
				int length;
				long progress = 0L;
				int size = in.available();
				while ((length = in.read(buffer)) != -1) {
					progress += length;
					int intProgress = (int) (100L * progress / size);
					publishProgress(intProgress);
					out.write(buffer, 0, length);
				}
				out.flush();
				out.close();
				in.close();
				if (!file.delete()) {
					FileUtils.deleteQuietly(file);
				}
				if (mimeType.length() > 2) {
					AppUtils.registerMedia(getApplicationContext(), destDir,
							mimeType);
				}
			} catch (Exception e) {
				try {
					FileUtils.moveFile(file, destDir);
					if (mimeType.length() > 2) {
						AppUtils.registerMedia(getApplicationContext(),
								destDir, mimeType);
					}
				} catch (IOException moveError) {
					runOnUiThread(new UnhideFailedRunnable());
				}

			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (Object object : selectedList) {
				FileItem item = (FileItem) object;
				final File file = new File(item.path);
				// The counter text is updated on the UI thread before each entry, adding
				// "(directory)" for folders.
				runOnUiThread(new UnhideProgressRunnable(file));
				// An entry that could not be restored stays in the vault, so it stays listed.
				if (!file.isDirectory()) {
					copyFile(file);
					if (!file.exists()) {
						items.remove(item);
					}
				} else {
					if (file.list().length > 0) {
						unhideDirectory(file);
						file.delete();
						if (!file.exists()) {
							items.remove(item);
						}
					} else {
						file.delete();
						items.remove(item);
					}
				}
				lastProgress = -1;
				publishProgress(0);
				processed++;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
            if (prefs.getBoolean("isAccessibilityServicePermission", false)){
                    adManager.showFullOnOtherScreen(MainActivity.this, "MainFull", new AdCallback() {
                        @Override
                        public void onResult(boolean showed) {
                                try {
                                        AppConfig.restorePath = StoragePaths.getDownloadPath(
                                                getApplicationContext())
                                                + "/"
                                                + getResources().getString(
                                                R.string.app_name);
                                        if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                        }
                                } catch (Exception e) {
                                }
                                adapter.notifyDataSetChanged();
                                updateEmptyView();
                                onBackPressed();
                                // onBackPressed goes through the back-ad flow, and while selection
                                // mode is on its callback only leaves that mode. The success toast
                                // shows only when none of the selected entries remain listed.
                                if (Collections.disjoint(items, selectedList)) {
                                        Toast.makeText(
                                                MainActivity.this,
                                                getResources().getString(
                                                        R.string.files_are_restored),
                                                Toast.LENGTH_LONG).show();
                                }
                        }
                    });
			} else {
				try {
					AppConfig.restorePath = StoragePaths.getDownloadPath(
							getApplicationContext())
							+ "/"
							+ getResources().getString(
									R.string.app_name);
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
				}
				adapter.notifyDataSetChanged();
				updateEmptyView();
				onBackPressed();
				// Entries that failed to restore are still listed, and the user was told of each.
				if (Collections.disjoint(items, selectedList)) {
					Toast.makeText(
							MainActivity.this,
							getResources()
									.getString(R.string.files_are_restored),
							Toast.LENGTH_LONG).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// show runs before setContentView, which swaps the ProgressDialog's own layout for
			// progress_dialog.
			dialog = new ProgressDialog(MainActivity.this);
			View view = getLayoutInflater().inflate(R.layout.progress_dialog,
					null);
			dialog.show();
			dialog.setContentView(view);
			dialog.setCancelable(false);
			progressBar = ((NumberProgressBar) view
					.findViewById(R.id.progressBar1));
			TextView text = ((TextView) view.findViewById(R.id.textView2));
			TextView title = ((TextView) view.findViewById(R.id.tvTitle));
			title.setText(R.string.unhiding);
			countText = ((TextView) view.findViewById(R.id.tvCount));
			total = selectedList.size();
			countText.setText("1/" + total);
			countText.setTypeface(AppUtils.typeface);
			text.setTypeface(AppUtils.typeface);
			text.startAnimation(AnimationUtils.loadAnimation(
					MainActivity.this, R.anim.textslidedown));
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int progress = values[0];
			// Values that do not exceed lastProgress are dropped, which keeps the bar from moving
			// backwards within one file.
			if (progress - lastProgress > 0) {
				progressBar.setProgress(values[0]);
				lastProgress = progress;
			}
			super.onProgressUpdate(values);
		}

		private void unhideDirectory(File path) {
			final File[] fileList = path.listFiles();
			final int size = fileList.length;
			for (int i = 0; i < size; i++) {
				final File file = fileList[i];
				if (file.isDirectory()) {
					unhideDirectory(file);
					file.delete();
				} else {
					// Resets the bar to 0 before each file inside a directory.
					lastProgress = -1;
					publishProgress(0);
					copyFile(file);
				}
			}
		}

		class UnhideProgressRunnable implements Runnable {
			private final File file;

			UnhideProgressRunnable(File file) {
				this.file = file;
			}

			@Override
			public void run() {
				if (file.isDirectory()) {
					countText.setText(processed + "/" + total
							+ "\n(directory)");
				} else {
					countText.setText(processed + "/" + total);
				}
			}
		}

		class UnhideFailedRunnable implements Runnable {
			@Override
			public void run() {
				Toast.makeText(
						MainActivity.this.getApplicationContext(),
						MainActivity.this
								.getResources()
								.getString(R.string.exception_file_export_failed),
						Toast.LENGTH_LONG).show();
			}
		}

	}

}
