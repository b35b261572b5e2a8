/*
 * Lets the user browse the vault's folders and move one file or a list of files into the folder
 * being shown. Each change of folder sets currentPath and runs LoadFilesTask, which lists that
 * folder off the main thread into the static files list, folders first, and then rebuilds the
 * list's adapter. Taps and the back key both work through currentPath, and the move button renames
 * the given files into it. Pausing the screen schedules a one-second check that closes the vault
 * when a call is active, another app is in front, or the screen is off.
 */
package krk.timerlock.timervault;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.FileHelper;
import ads.FileItem;
import ads.UiHelper;
import config.AppConfig;
import filelist.FileGridAdapter;
import utils.AppUtils;
import utils.MessageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class MoveFileActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	ListView listView;
	FileGridAdapter listAdapter;
	/**
	 * Static and replaced as a whole by each load, so the adapter and onItemClick's position
	 * lookup both read the same list from the latest load.
	 */
	public static ArrayList files = new ArrayList();
	/**
	 * A null or one-character value makes LoadFilesTask list getFilesDir()/lockFolderName instead,
	 * while onBackPressed treats null as a failure and cancels.
	 */
	String currentPath = AppConfig.vaultPath;
	TextView statusText;
	String filePath;


	@Override
	public void attachBaseContext(Context newBase) {
	    super.attachBaseContext(FileHelper.wrapContextWithLocale(newBase, FileHelper.getLanguageCode(newBase)));
	}

	@Override
	public void onBackPressed() {
		if (currentPath != null) {
			// Go up one level until the base folder is reached.
			File currentDir = new File(currentPath);
			// Back from the base folder, whose name matches lockFolderName ignoring case and
			// surrounding spaces, leaves the picker instead of climbing out of the vault.
			if (currentDir.getName().trim().equalsIgnoreCase(lockFolderName)) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				// Climbs one level, e.g. "/x/vault/Photos" becomes "/x/vault", then relists.
				currentPath = currentDir.getParent();
				loadFiles();
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.clock_password_fail), Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}


	ArrayList filePaths = new ArrayList();
	PowerManager powerManager;
	TelephonyManager telephonyManager;

	/**
	 * Serves both as the folder name where back stops and as the fallback folder under
	 * getFilesDir().
	 */
	private String lockFolderName = "locker1762";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UiHelper.applyStatusBarStyle(this, getWindow());

		setContentView(R.layout.activity_move_file);
		findViewById(R.id.rl_header_content).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		AppUtils.applyNightMode(findViewById(R.id.viewNightMode));

		statusText = (TextView) findViewById(R.id.textView2);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// statusText is assigned above because onPreExecute uses it right away, while listView is
		// only needed in onPostExecute, which runs after onCreate returns.
		loadFiles();
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		findViewById(R.id.rlCancel).setOnClickListener(new CancelClickListener());
		findViewById(R.id.rlMove).setOnClickListener(new MoveClickListener());
		filePath = getIntent().getStringExtra("filePath");
		// With no list extra, filePaths stays empty and the move button takes the single filePath
		// branch.
		filePaths = getIntent().getStringArrayListExtra("filePaths");
		if (filePaths == null) {
			filePaths = new ArrayList();
		}

		((TextView) findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
		((TextView) findViewById(R.id.textView2)).setTypeface(AppUtils.typeface);
	}

	private void loadFiles() {
		new LoadFilesTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes files directly because the adapter was built from that same list.
		FileItem file = (FileItem) files.get(position);
		if (file.isFile) {
			try {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_directory_or), Toast.LENGTH_LONG).show();
			} catch (Exception ex) {
			}
			return;
		}
		// Tapping a folder makes it the current folder, which is also the move target.
		currentPath = file.path;
		loadFiles();
	}


	class CancelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}

	}

	class MoveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each rename's result goes unchecked here, and RESULT_OK is returned once every path
			// has been tried. A file whose name the chosen folder already holds is not moved, so
			// neither file is lost; it stays where it was.
			if (filePaths.size() > 0) {
				Iterator iterator = filePaths.iterator();
				while (iterator.hasNext()) {
					File file = new File((String) iterator.next());
					// A file whose name already exists in the target is skipped and gets no
					// message.
					if (!new File(currentPath + "/" + file.getName()).exists()) {
						file.renameTo(new File(currentPath + "/" + file.getName()));
					}
				}
				setResult(RESULT_OK);
				finish();
			} else {
				File file = new File(filePath);
				File target = new File(currentPath + "/" + file.getName());
				// Another file of that name in the chosen folder is kept: the move is refused with
				// a message, as a rename onto an existing name is, and another folder can be picked.
				if (target.exists() && !target.equals(file)) {
					MessageUtils.showMessage(MoveFileActivity.this, getString(R.string.name_already_exists_try));
					return;
				}
				// renameTo reports failure as false, not as an exception, so the screen stays open
				// with a message.
				boolean result = file.renameTo(target);
				if (result) {
					setResult(RESULT_OK);
					finish();
				} else {
					MessageUtils.showMessage(MoveFileActivity.this, getString(R.string.source_and_destination_is));
				}
			}
		}

	}

	class LoadFilesTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Length above 1 rules out both "" and "/".
			if (currentPath != null && currentPath.length() > 1) {
				files = buildEntries(currentPath);
			} else {
				files = buildEntries(getFilesDir() + "/" + lockFolderName);
			}

			return null;
		}

		private ArrayList buildEntries(String currentPath) {
			ArrayList list = new ArrayList();
			File currentDir = new File(currentPath);

			File[] fileList = currentDir.listFiles();
			// Two passes over the same array put every folder before every file, each group in
			// listFiles order.
			for (File file : fileList) {
				if (file.isDirectory()) {
					String path = file.getAbsolutePath();
					// Keeps the text after the last "/", e.g. "/x/vault/Photos" gives "Photos".
					String name = path.substring(path.lastIndexOf("/") + 1, path.length());
					FileItem fileItem = new FileItem(path, false, name, false, AppConfig.FOLDER_ICON);
					list.add(fileItem);
				}
			}
			for (File file : fileList) {
				if (!file.isDirectory()) {
					String path = file.getAbsolutePath();
					String name = path.substring(path.lastIndexOf("/") + 1, path.length());
					boolean highlighted = false;
					int icon = AppConfig.IMAGE_ICON;
					// Matching is by substring anywhere in the path, including folder names. A
					// file with no match keeps IMAGE_ICON but has highlighted false.
					if (path.contains("jpg") || path.contains("jpeg") || path.contains("JPG") || path.contains("JPEG") || path.contains("PNG") || path.contains("png") || path.contains("gif")) {
						icon = AppConfig.IMAGE_ICON;
						highlighted = true;
					} else if (path.contains("mp4") || path.contains("3gp") || path.contains("avi") || path.contains("mkv")) {
						icon = AppConfig.VIDEO_ICON;
						highlighted = true;
					} else if (path.contains("txt")) {
						icon = AppConfig.TEXT_ICON;
						highlighted = false;
					}
					FileItem fileItem = new FileItem(path, true, name, highlighted, icon);
					list.add(fileItem);
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, so the views can be touched here, unlike in doInBackground.
			showResults(result);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			statusText.setVisibility(View.VISIBLE);
			statusText.setText(R.string.loading_directories);

			super.onPreExecute();
		}

		protected void showResults(Void result) {
			// The layout is a static field, so it is set before the adapter is built and stays set
			// for other users of FileGridAdapter.
			FileGridAdapter.layoutResId = R.layout.raw_item_list;
			listAdapter = new FileGridAdapter(MoveFileActivity.this, files, true);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(MoveFileActivity.this);
			statusText.setVisibility(View.GONE);
			// An empty folder shows the move_here prompt instead of an empty list.
			if (listAdapter.getCount() < 1) {
				Log.d("sure", "list empty");
				statusText.setVisibility(View.VISIBLE);
				statusText.setText(R.string.move_here);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		if (telephonyManager != null) {
			// The check runs once on a Timer thread one second after the pause, and only when
			// onCreate has obtained the telephony service.
			new Timer().schedule(new LockCheckTask(), 1000);
		}

		super.onPause();
	}


	class LockCheckTask extends TimerTask {
		public void run() {
			try {
				// A call in progress or another app in front closes both this picker and the main
				// vault screen.
				if (AppUtils.isInCall(telephonyManager)
						|| !AppUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
					MainActivity.activeInstance.finish();
					finish();
				}
				// This check also runs after the first one has matched; screen off additionally
				// opens ClockActivity6 before closing.
				if (!AppUtils.isScreenOn(powerManager)) {
					startActivity(new Intent(getApplicationContext(), ClockActivity6.class));
					MainActivity.activeInstance.finish();
					finish();
				}
			} catch (Exception ex) {

			}
		}

	}


	@Override
	public void onStop() {
		super.onStop();
	}

}
