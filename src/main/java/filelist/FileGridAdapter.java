/*
 * Backs a list or grid of FileItem rows, drawing each row's name, selection toggle, thumbnail and
 * an optional per-item popup menu. The static layoutResId, set before construction, decides grid
 * or list mode, and the constructor sizes thumbnails from the screen size and writes those sizes
 * back into AppConfig. Selection lives on the FileItem objects themselves, so the touch and toggle
 * listeners, the selection queries and getView all read and write the same flags. The menu hands
 * delete and restore to MainActivity by position and renames in place. It starts MoveFileActivity
 * for moves, and shares by copying the file on a background task and offering the copy through a
 * FileProvider URI.
 */
package filelist;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import adapters.DirListAdapter;
import ads.FileItem;
import ads.StoragePaths;
import config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import krk.timerlock.timervault.ClearCacheService;
import krk.timerlock.timervault.MainActivity;
import krk.timerlock.timervault.MoveFileActivity;
import krk.timerlock.timervault.R;

import org.apache.commons.io.FileUtils;

import device.DeviceUtils;
import utils.AppUtils;
import utils.MessageUtils;

public class FileGridAdapter extends BaseAdapter {
	/**
	 * Layout inflated for every row. It is static and read once by the constructor to fix
	 * gridMode, so it must be set before the adapter is built; only raw_item_grid selects grid
	 * mode.
	 */
	public static int layoutResId;
	static {
		layoutResId = R.layout.raw_item_list; 
	}

	/**
	 * Static, so getView in every instance uses the inflater of the most recently constructed
	 * adapter's activity.
	 */
	private static LayoutInflater inflater;
	/**
	 * Raw list of FileItem objects held by reference; every read casts to FileItem, so an element
	 * of any other type fails with ClassCastException when used.
	 */
	ArrayList items;
	ArrayList cachedItems = new ArrayList();
	/**
	 * When true, getView hides each row's popup button and attaches no menu listener.
	 */
	boolean hideMenu;
	int screenWidth = AppConfig.screenWidth;
	int screenHeight = AppConfig.screenHeight;
	Activity activity;
	/**
	 * Applied to every row's checkbox and container in getView, and it inverts the popup button:
	 * the button shows only while this is GONE, the default.
	 */
	int visibility = View.GONE;
	RelativeLayout.LayoutParams wrapParams;
	/**
	 * Square thumbnail layouts for list and grid rows, sized from AppConfig in the constructor;
	 * folder, text and audio icons use wrapParams instead.
	 */
	RelativeLayout.LayoutParams thumbParams, gridThumbParams;
	boolean gridMode;
	/**
	 * Static and shared by all instances: while false, getView inflates a fresh row instead of
	 * reusing the recycled one, then sets it true.
	 */
	public static boolean tagReady;

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	public FileGridAdapter(Activity activity, ArrayList items, boolean hideMenu) {
		this.hideMenu = hideMenu;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.items = items;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutResId == R.layout.raw_item_grid)
			gridMode = true;
		else
			gridMode = false;

		// Sizes scale from a 720-pixel reference, using the height in landscape and the width in
		// portrait. A portrait width of 1080 gives thumbSize 1080*140/720 = 210 and gridThumbSize
		// 1080*174/720 = 261; a landscape height of 720 gives 100 and 114.
		if (isLandscape(activity.getResources().getConfiguration().orientation)) {
			AppConfig.thumbSize = screenHeight * 100 / 720;
			AppConfig.gridThumbSize = screenHeight * 114 / 720;
		} else {
			AppConfig.thumbSize = screenWidth * 140 / 720;
			AppConfig.gridThumbSize = screenWidth * 174 / 720;
		}
		thumbParams = new RelativeLayout.LayoutParams(AppConfig.thumbSize, AppConfig.thumbSize);
		gridThumbParams = new RelativeLayout.LayoutParams(AppConfig.gridThumbSize, AppConfig.gridThumbSize);
		wrapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Only in portrait are thumbnails centred in their parent RelativeLayout; in landscape
		// they keep the default top-left alignment.
		if (!isLandscape(activity.getResources().getConfiguration().orientation)) {
			thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			gridThumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
	}

	/**
	 * The audio and file vault (TimerVaultActivity): one row per file, without the item menu, which
	 * acts on MainActivity. mimeFilter "audio" shows the audio icon, any other the document icon.
	 */
	public FileGridAdapter(Activity activity, File[] files, String mimeFilter) {
		// Chains to the main constructor with an empty list and the menu hidden, then appends one
		// FileItem per file in array order, built from its absolute path, name and directory flag.
		// A null array throws NullPointerException in the loop.
		this(activity, new ArrayList(), true);
		for (File file : files)
			items.add(new FileItem(file.getAbsolutePath(), !file.isDirectory(), file.getName(), false,
					mimeFilter.equalsIgnoreCase("audio") ? R.drawable.ic_audio : AppConfig.typeText));
	}

	/**
	 * Confirms before sharing. The message names the item as a video or a picture, and as "Text
	 * File" for every other type; Share leads to ShareConfirmListener, Cancel just closes.
	 */
	private void showShareConfirm(final FileItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
		builder.setTitle(activity.getResources().getString(R.string.confirm));
		int type = item.type;
		String itemType = "Text File";
		if (type == AppConfig.typeVideo)
			itemType = "Video";
		else if (type == AppConfig.typeImage)
			itemType = "Picture";
		builder.setMessage(
				activity.getResources().getString(R.string.menu_share) + " " + itemType + " " + activity.getResources().getString(R.string.outside_locker_locker_will));
		builder.setPositiveButton(activity.getResources().getString(R.string.menu_share), new ShareConfirmListener(item));

		builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogCancelListener());
		builder.create().show();
	}

	private boolean isLandscape(int orient) {
		if (orient == Configuration.ORIENTATION_LANDSCAPE)
			return true;
		else
			return false;
	}

	/**
	 * Only clears the flags; callers must call notifyDataSetChanged for the rows to redraw.
	 */
	public void clearSelection() {

		for (FileItem tmpItem : (ArrayList<FileItem>) items)
			tmpItem.selected = false;
	}

	/**
	 * Returns a new list of the selected FileItem objects in list order, empty when none are
	 * selected.
	 */
	public ArrayList getSelectedItems() {
		ArrayList selectedItems = new ArrayList();

		for (FileItem tmpItem : (ArrayList<FileItem>) items)
			if (tmpItem.isSelected())
				selectedItems.add(tmpItem);

		return selectedItems;
	}

	/**
	 * Same walk as getSelectedItems, collecting each selected item's path string.
	 */
	public ArrayList getSelectedPaths() {
		ArrayList selectedItemPaths = new ArrayList();

		for (FileItem tmpItem : (ArrayList<FileItem>) items)
			if (tmpItem.isSelected())
				selectedItemPaths.add(tmpItem.path);

		return selectedItemPaths;

	}

	/**
	 * Sets the flag without redrawing; a pos outside the list throws IndexOutOfBoundsException.
	 */
	public void selectItem(int pos) {
		((FileItem) items.get(pos)).setSelected(true);
	}

	public void toggleSelection(int pos) {
		((FileItem) items.get(pos)).setSelected(!((FileItem) items.get(pos)).selected);
	}

	/**
	 * Builds the full selected list only to count it, so the cost grows with the number of items.
	 */
	public int getSelectedCount() {
		return getSelectedItems().size();
	}

	/**
	 * The selected positions, as keys set to true.
	 */
	public SparseBooleanArray getSelected() {
		SparseBooleanArray selected = new SparseBooleanArray();
		// Unselected positions are left out rather than stored as false, so get(i) on them falls
		// back to false.
		for (int i = 0; i < items.size(); i++)
			if (((FileItem) items.get(i)).isSelected())
				selected.put(i, true);
		return selected;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	/**
	 * Opens the item popup for the position captured when getView bound the row's menu button.
	 */
	class ItemMenuListener implements View.OnClickListener {
		private final int position;

		ItemMenuListener(int position) {
			this.position = position;
		}

		/**
		 * Share is wired only for files and hidden for folders. Rename and move receive the
		 * FileItem, while delete and restore receive the position because MainActivity works by
		 * index.
		 */
		private void showPopup(final View anchorView, final int pos) {
			PopupWindow popup = new PopupWindow(activity);
			FileItem item = (FileItem) getItem(pos);
			View layout = activity.getLayoutInflater().inflate(R.layout.pop_menu_item, null);
			if (item.isFile) {
				layout.findViewById(R.id.item_share).setOnClickListener(new SharePopupListener(popup, item));
			} else {
				layout.findViewById(R.id.item_share).setVisibility(View.GONE);
			}
			layout.findViewById(R.id.item_rename).setOnClickListener(new RenamePopupListener(popup, item));
			layout.findViewById(R.id.item_move).setOnClickListener(new MovePopupListener(popup, item));
			layout.findViewById(R.id.item_delete).setOnClickListener(new DeletePopupListener(popup, pos));
			layout.findViewById(R.id.item_restore).setOnClickListener(new RestorePopupListener(popup, pos));
			// Set content view
			popup.setContentView(layout);
			// Set other properties
			popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// An empty background drawable together with outside-touchable lets a tap outside the
			// popup dismiss it, and focusable lets it take the back key.
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.setOutsideTouchable(true);
			popup.setFocusable(true);
			// A width of 150 dp, converted to pixels for the current screen density.
			popup.setWidth((int) AppUtils.dpToPx(150f, activity));
			// Show anchored to button
			popup.showAsDropDown(anchorView, 10, -100);
		}

		@Override
		public void onClick(View view) {
			showPopup(view, position);

		}

		class SharePopupListener implements View.OnClickListener {
			private final PopupWindow popup;
			private final FileItem item;

			SharePopupListener(PopupWindow popup, FileItem item) {
				this.popup = popup;
				this.item = item;
			}

			@Override
			public void onClick(View v) {
				popup.dismiss();
				showShareConfirm(item);

			}
		}

		/**
		 * Reuses the custom_dialog layout in rename mode by showing rlRename and hiding rlCreate.
		 */
		class RenamePopupListener implements View.OnClickListener {
			private final PopupWindow popup;
			private final FileItem item;

			RenamePopupListener(PopupWindow popup, FileItem item) {
				this.popup = popup;
				this.item = item;
			}

			@Override
			public void onClick(View view) {
				popup.dismiss();
				final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.custom_dialog, null);
				TextView textView = (TextView) v.findViewById(R.id.textView1);
				textView.setTypeface(AppUtils.typeface);
				String dialogTitle = activity.getResources().getString(R.string.rename);
				textView.setText(dialogTitle);
				v.findViewById(R.id.rlRename).setVisibility(View.VISIBLE);
				v.findViewById(R.id.rlCreate).setVisibility(View.GONE);
				RelativeLayout rlCancel = (RelativeLayout) v.findViewById(R.id.rlCancel);
				EditText editText = (EditText) v.findViewById(R.id.editText1);

				String itemName = null;
				if (item.isFile) {
					editText.setHint(activity.getResources().getString(R.string.enter_file_name));
					// Only the part before the last dot is offered for editing, so "photo.jpg"
					// shows "photo"; a name without a dot is offered whole.
					itemName = item.name.lastIndexOf(".") < 0 ? item.name : item.name.substring(0, item.name.lastIndexOf("."));

				} else {
					itemName = item.name;

				}
				editText.setText(itemName);

				// Places the cursor after the offered name; any exception is swallowed so the
				// dialog still opens.
				try {
					editText.setSelection(itemName.length());
				} catch (Exception e) {
				}

				editText.setTypeface(AppUtils.typeface);
				v.findViewById(R.id.rlRename).setOnClickListener(new RenameConfirmListener(item, editText, dialog));
				rlCancel.setOnClickListener(new RenameCancelListener(dialog));

				dialog.setContentView(v);
				dialog.show();
			}

			/**
			 * Applies the rename when the dialog's rename area is tapped, updating the file on
			 * disk and the FileItem.
			 */
			class RenameConfirmListener implements View.OnClickListener {
				private final FileItem item;
				private final EditText editText;
				private final Dialog dialog;

				RenameConfirmListener(FileItem item, EditText editText, Dialog dialog) {
					this.item = item;
					this.editText = editText;
					this.dialog = dialog;
				}

				@Override
				public void onClick(View view) {
					// Blocks double taps while the rename runs. Each early return below makes the
					// button clickable again, while success dismisses the dialog.
					view.setClickable(false);
					File itemFile = new File(item.path);
					String fileName = itemFile.getName();

					String oldExt = "";
					String newName = editText.getText().toString();
					// An empty field shows a message and keeps the dialog open; a name of only
					// spaces passes this check.
					if (newName.length() > 0) {
						if (!itemFile.isDirectory() && fileName.lastIndexOf(".") >= 0) {
							// The original extension is always kept, whatever the user types.
							// Renaming "clip.mp4" to "beach" gives "beach.mp4". Folders, and files
							// without a dot, get no extension.
							oldExt = "."
									+ fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
						}
						// The target stays in the same parent folder: "/x/clip.mp4" renamed to
						// "beach" becomes "/x/beach.mp4".
						File newFile = new File(itemFile.getParent() + "/" + newName + oldExt);
						// An existing file or folder with the target name stops the rename with a
						// message, so nothing is overwritten.
						if (newFile.exists()) {
							MessageUtils.showMessage(activity,
									activity.getResources().getString(R.string.name_already_exists_try));
							view.setClickable(true);
							return;
						}
						itemFile.renameTo(newFile);
						if (item.isFile) {
							// Updates the FileItem in place so the row shows the new name and path
							// without reloading the folder.
							item.name = newName + oldExt;
							item.path = newFile.getPath();
							dialog.dismiss();
							notifyDataSetChanged();
						} else {
							itemFile.delete();
							item.name = newName + oldExt;
							item.path = newFile.getPath();
							dialog.dismiss();
							notifyDataSetChanged();
						}
					} else {
						MessageUtils.showMessage(activity, activity.getResources().getString(R.string.enter_some_name_first));
						view.setClickable(true);
						return;
					}

				}
			}

			class RenameCancelListener implements View.OnClickListener {
				private final Dialog dialog;

				RenameCancelListener(Dialog dialog) {
					this.dialog = dialog;
				}

				@Override
				public void onClick(View view) {
					dialog.dismiss();

				}
			}
		}

		/**
		 * Passes the item's path to MoveFileActivity under "filePath" with request code 9510, so
		 * the outcome returns to the hosting activity's onActivityResult.
		 */
		class MovePopupListener implements View.OnClickListener {
			private final PopupWindow popup;
			private final FileItem item;

			MovePopupListener(PopupWindow popup, FileItem item) {
				this.popup = popup;
				this.item = item;
			}

			@Override
			public void onClick(View view) {
				popup.dismiss();
				Intent intent = new Intent(activity, MoveFileActivity.class);
				intent.putExtra("filePath", item.path);
				activity.startActivityForResult(intent, 9510);

			}
		}

		/**
		 * Asks for confirmation in the delete_dialog layout before anything is removed.
		 */
		class DeletePopupListener implements View.OnClickListener {
			private final PopupWindow popup;
			private final int position;

			DeletePopupListener(PopupWindow popup, int position) {
				this.popup = popup;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				popup.dismiss();
				final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
				View dialogView = activity.getLayoutInflater().inflate(R.layout.delete_dialog, null);
				dialog.setContentView(dialogView);

				dialogView.findViewById(R.id.rlConfirm).setOnClickListener(new DeleteConfirmListener(position, dialog));
				dialogView.findViewById(R.id.rlCancel).setOnClickListener(new DeleteCancelListener(dialog));

				dialog.show();
			}

			class DeleteConfirmListener implements View.OnClickListener {
				private final int position;
				private final Dialog dialog;

				DeleteConfirmListener(int position, Dialog dialog) {
					this.position = position;
					this.dialog = dialog;
				}

				@Override
				public void onClick(View v) {
					// Works only when the adapter is hosted by MainActivity; any other host throws
					// ClassCastException. The vault constructor hides this menu.
					MainActivity mainActivity = (MainActivity) activity;
					mainActivity.deleteItem(position);
					dialog.dismiss();

				}
			}

			class DeleteCancelListener implements View.OnClickListener {
				private final Dialog dialog;

				DeleteCancelListener(Dialog dialog) {
					this.dialog = dialog;
				}

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			}
		}

		/**
		 * Lets the user pick a destination folder, then has MainActivity restore the item at this
		 * position.
		 */
		class RestorePopupListener implements View.OnClickListener {
			private final PopupWindow popup;
			private final int position;

			RestorePopupListener(PopupWindow popup, int position) {
				this.popup = popup;
				this.position = position;
			}

			@Override
			public void onClick(View view) {
				popup.dismiss();
				// The first time, the restore folder defaults to an app-named folder under the
				// download path.
				if (AppConfig.restorePath == null)
					AppConfig.restorePath = StoragePaths.getDownloadPath(activity) + "/"
							+ activity.getResources().getString(R.string.app_name);
				ArrayList dirNames = new ArrayList();
				ArrayList dirPaths = new ArrayList();
				dirNames.add("Timer folder (internal memory)");
				dirPaths.add(AppConfig.restorePath);
				// A second entry from getExternalFilesDirs is taken as a removable volume.
				// Removing the app-specific part turns
				// "/storage/card/Android/data/<package>/files/Timer" into "/storage/card/Timer".
				File[] files = ContextCompat.getExternalFilesDirs(activity, "Timer");
				if (files != null && files.length > 1) {
					// Strip the app-specific part to get the sdcard root
					String path = new File(files[1], "").getAbsolutePath().replace(
							"/Android/data/" + activity.getPackageName() + "/files", "");
					// If the replace found nothing to remove, the path still contains the package
					// name and the sdcard choice is not offered.
					if (!path.contains(activity.getPackageName())) {
						dirNames.add("Timer folder (external sdcard)");
						dirPaths.add(path);
					}
				}
				final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
				View v = activity.getLayoutInflater().inflate(R.layout.dialog_restore_chooser, null);
				TextView tv = (TextView) v.findViewById(R.id.textView1);
				tv.setTypeface(AppUtils.typeface);
				ListView lvDirs = (ListView) v.findViewById(R.id.lvDirs);
				DirListAdapter dirAdapter = new DirListAdapter(dirNames, dirPaths, activity);
				lvDirs.setAdapter(dirAdapter);

				lvDirs.setOnItemClickListener(new RestoreDirPickListener(dialog, dirPaths, position));
				dialog.setContentView(v);
				dialog.show();
			}

			/**
			 * Stores the picked folder in AppConfig.restorePath, which the restore menu also reads
			 * as its starting default, and creates the folder before MainActivity restores the
			 * item.
			 */
			class RestoreDirPickListener implements AdapterView.OnItemClickListener {
				private final Dialog dialog;
				private final ArrayList dirPaths;
				private final int position;

				RestoreDirPickListener(Dialog dialog, ArrayList dirPaths, int position) {
					this.dialog = dialog;
					this.dirPaths = dirPaths;
					this.position = position;
				}

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int dirIndex, long id) {

					dialog.dismiss();
					AppConfig.restorePath = (String) dirPaths.get(dirIndex);
					if (AppConfig.restorePath == null)
						AppConfig.restorePath = StoragePaths.getDownloadPath(activity) + "/"
								+ activity.getResources().getString(R.string.app_name);
					File file = new File(AppConfig.restorePath);
					if (!file.exists())
						file.mkdirs();
					MainActivity mainActivity = (MainActivity) activity;
					mainActivity.restoreItem(position);

				}
			}
		}
	}

	/**
	 * Reads the row position from the tag set in getView. setChecked in getView can fire this on a
	 * recycled row, but it only writes back the item's own flag.
	 */
	class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			((FileItem) items.get((Integer) buttonView.getTag())).setSelected(isChecked);

		}
	}

	/**
	 * Toggles selection when the finger lifts and redraws. Returning true consumes every touch
	 * event, so the container never gets normal click or long-click handling.
	 */
	class TouchSelectListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int pos = (Integer) view.getTag();
				((FileItem) items.get(pos)).setSelected(!((FileItem) items.get(pos)).selected);
				notifyDataSetChanged();
			}
			return true;
		}
	}

	class ShareConfirmListener implements DialogInterface.OnClickListener {
		private final FileItem item;

		ShareConfirmListener(FileItem item) {
			this.item = item;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Size in whole megabytes, truncated: a 250 MB file gives 250 and is refused, while a
			// 200.9 MB file gives 200 and is shared.
			long size = (int) (new File(item.path).length() / (1024 * 1024));
			if (size > 200) {
				// Reuses delete_dialog as a one-button notice: the cancel area is hidden and the
				// confirm label reads OK.
				Dialog limitDialog = new Dialog(activity, R.style.CustomDialogTheme);
				View v = activity.getLayoutInflater().inflate(R.layout.delete_dialog, null);
				limitDialog.setContentView(v);
				((TextView) v.findViewById(R.id.textView1)).setText(R.string.size_limit);
				((TextView) v.findViewById(R.id.tv_dialogText)).setText(
						activity.getString(R.string.sorry_you_can_not_share_more) + size + " MB " + activity.getResources().getString(R.string.file));
				((TextView) v.findViewById(R.id.tvDelete)).setText(activity.getString(R.string.btn_ok1));
				v.findViewById(R.id.rlCancel).setVisibility(View.GONE);
				v.findViewById(R.id.rlConfirm).setOnClickListener(new ShareOkListener(limitDialog));
				limitDialog.show();
			} else {
				shareFile(item.path);
			}

		}

		class ShareOkListener implements View.OnClickListener {
			private final Dialog dialog;

			ShareOkListener(Dialog dialog) {
				this.dialog = dialog;
			}

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		}
	}

	class DialogCancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

		}
	}

	/**
	 * Holds the row views looked up at inflation; it is stored as the row's tag so recycled rows
	 * can be reused.
	 */
	private class ViewHolder {
		LinearLayout container;
		ImageView thumb, mask, popupButton;
		ToggleButton checkBox;
		TextView nameText;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Inflates when there is no recycled row or when the static tagReady flag has been
		// cleared.
		if (view == null || !tagReady) {
			view = inflater.inflate(layoutResId, null);
			holder = new ViewHolder();
			tagReady = true;
			holder.container = (LinearLayout) view.findViewById(R.id.ll_main);
			holder.container.setOnTouchListener(new TouchSelectListener());
			holder.nameText = (TextView) view.findViewById(R.id.textView1);
			holder.nameText.setTypeface(AppUtils.typeface);
			holder.checkBox = (ToggleButton) view.findViewById(R.id.toggleButton1);
			holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener());
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.checkBox.setVisibility(visibility);
		holder.container.setVisibility(visibility);
		String name = ((FileItem) (items.get(position))).name;
		// Names over 12 characters in grid mode, or 20 in list mode, are cut and get "..":
		// "holiday_photo_01.jpg" (20 characters) stays whole in a list but shows "holiday_phot.."
		// in the grid.
		if (gridMode) {
			if (name.length() > 12) {
				name = name.substring(0, 12);
				name = name + "..";
			}
		} else {
			if (name.length() > 20) {
				name = name.substring(0, 20);
				name = name + "..";
			}
		}
		holder.nameText.setText(name);

		// These three views are looked up again on every call rather than cached at inflation.
		holder.thumb = (ImageView) view.findViewById(R.id.imageButton1);
		holder.mask = (ImageView) view.findViewById(R.id.ivMask);
		holder.popupButton = (ImageView) view.findViewById(R.id.iv_popup);
		// The menu button shows only when rows are in the default GONE state; hideMenu overrides
		// this below.
		if (visibility == View.GONE) {
			holder.popupButton.setVisibility(View.VISIBLE);
		} else {
			holder.popupButton.setVisibility(View.GONE);
		}

		if (hideMenu) {
			holder.popupButton.setVisibility(View.GONE);
		} else {
			// A new listener on every bind captures the current position, so a recycled row's menu
			// acts on the item it now shows.
			holder.popupButton.setOnClickListener(new ItemMenuListener(position));
		}
		// Highlighted items get a border on the thumbnail's parent; video rows replace it with a
		// green border below.
		if (((FileItem) (items.get(position))).highlighted) {
			((RelativeLayout) holder.thumb.getParent()).setBackgroundResource(R.drawable.borderxml);
		} else {
			((RelativeLayout) holder.thumb.getParent()).setBackgroundResource(0);
		}
		String filePath = ((FileItem) (items.get(position))).path;
		int type = ((FileItem) (items.get(position))).type;

		// Video rows get the play mask overlay and a green border, and Glide loads a frame from
		// the file, falling back to error_video.
		if (type == AppConfig.typeVideo) {
			if (gridMode) {
				holder.thumb.setLayoutParams(gridThumbParams);
			} else {
				holder.thumb.setLayoutParams(thumbParams);
			}
			holder.mask.setVisibility(View.VISIBLE);
			((RelativeLayout) holder.thumb.getParent()).setBackgroundResource(R.drawable.green_borderxml);
			holder.mask.setImageResource(R.drawable.video_thumb);
			Glide.with(activity).load(filePath).centerCrop().placeholder(R.drawable.error_video).error(R.drawable.error_video)
					.into(holder.thumb);

		} else if (type == AppConfig.typeFolder) {
			holder.mask.setVisibility(View.GONE);
			holder.thumb.setLayoutParams(wrapParams);
			// Folder and text rows show a fixed icon through Glide's placeholder; going through
			// Glide also replaces any earlier load still bound to this recycled ImageView.
			if (gridMode)
				Glide.with(activity).load("").dontAnimate().placeholder(R.drawable.folder_icon_grid).into(holder.thumb);
			else
				Glide.with(activity).load("").dontAnimate().placeholder(R.drawable.folder_icon).into(holder.thumb);

		} else if (type == AppConfig.typeImage) {
			holder.mask.setVisibility(View.GONE);
			if (gridMode) {
				holder.thumb.setLayoutParams(gridThumbParams);
			} else {
				holder.thumb.setLayoutParams(thumbParams);
			}
			// Images are centre-cropped from the file path, with the disk cache strategy taken
			// from DeviceUtils.cacheMode.
			Glide.with(activity).load(filePath).placeholder(R.drawable.error_image).centerCrop().error(R.drawable.error_image).diskCacheStrategy(DeviceUtils.cacheMode).into(holder.thumb);

		} else if (type == AppConfig.typeText) {
			holder.mask.setVisibility(View.GONE);
			holder.thumb.setLayoutParams(wrapParams);
			if (gridMode)
				Glide.with(activity).load("").dontAnimate().placeholder(R.drawable.text_icon_grid).into(holder.thumb);
			else
				Glide.with(activity).load("").dontAnimate().placeholder(R.drawable.text_icon).into(holder.thumb);
		} else {
			// Audio vault rows: the type is the icon to show.
			holder.mask.setVisibility(View.GONE);
			holder.thumb.setLayoutParams(wrapParams);
			// In this branch the type value is used directly as the drawable resource to show.
			Glide.with(activity).load("").dontAnimate().placeholder(type).into(holder.thumb);
		}
		// Tags are set before setChecked so a change event fired by setChecked updates the item
		// now bound to the row, not the row's previous item.
		holder.checkBox.setTag(position);
		holder.container.setTag(position);
		holder.checkBox.setChecked(((FileItem) (items.get(position))).selected);
		return view;
	}

	/**
	 * Takes effect on the next getView call; callers need notifyDataSetChanged for visible rows to
	 * change.
	 */
	public void setItemVisibility(int visibility) {
		this.visibility = visibility;

	}

	/**
	 * Shares a copy placed in a hidden .noMedia folder under the app's data path rather than the
	 * stored file; a later share of a file with the same name replaces the earlier copy.
	 */
	public void shareFile(String filePath) {
		File sharedTempDir = new File(StoragePaths.getDownloadPath(activity) + "/Android/data/"
				+ activity.getPackageName() + "/.noMedia");
		if (!sharedTempDir.exists())
			sharedTempDir.mkdirs();
		String copyToPath = sharedTempDir.getAbsolutePath() + "/" + new File(filePath).getName();
		new ShareImageTask(filePath, copyToPath).execute();
	}

	/**
	 * onPreExecute shows a progress dialog that cannot be cancelled, doInBackground copies the
	 * file off the UI thread, and onPostExecute sets the cleanup alarm, closes the dialog and
	 * opens the share chooser.
	 */
	class ShareImageTask extends AsyncTask {
		ProgressDialog progressDialog;
		private final String destPath;
		private final String sourcePath;

		ShareImageTask(String sourcePath, String destPath) {
			this.sourcePath = sourcePath;
			this.destPath = destPath;
		}

		protected Void copyFile(Void... p) {
			try {
				// A failed copy is only logged; the share step still runs afterwards.
				FileUtils.copyFile(new File(sourcePath), new File(destPath));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void shareCopiedFile(Void result) {
			try {

				// Schedule removal of the shared copy after five minutes
				PendingIntent pendingIntent = null;
				// Android 12 and later require an explicit mutability flag on a PendingIntent, so
				// FLAG_MUTABLE is used there and FLAG_UPDATE_CURRENT before that.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
					pendingIntent = PendingIntent.getService(activity, 520,
							new Intent(activity, ClearCacheService.class), PendingIntent.FLAG_MUTABLE);
				else
					pendingIntent = PendingIntent.getService(activity, 520,
							new Intent(activity, ClearCacheService.class), PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
				// 5 * 60 * 1000 = 300000 ms. Each share builds an equal PendingIntent with request
				// code 520, so setting it again replaces the earlier alarm and the cleanup runs
				// five minutes after the latest share.
				manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5 * 60 * 1000, pendingIntent);
				progressDialog.dismiss();
				// The authority "<package>.provider" must match a FileProvider whose paths cover
				// the copy folder; otherwise getUriForFile throws IllegalArgumentException, which
				// the catch swallows, so no chooser appears.
				Uri imageUri = FileProvider.getUriForFile(
						activity, activity.getPackageName() + ".provider", new File(destPath));
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// The MIME type comes from the provider, which derives it from the file extension.
				shareIntent.setType(activity.getContentResolver().getType(imageUri));
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				// The chooser title is the same fixed text for every file type.
				activity.startActivity(Intent.createChooser(shareIntent, "Share image using"));
			} catch (Exception e) {
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return copyFile();

		}

		@Override
		protected void onPostExecute(Object result) {
			shareCopiedFile((Void) result);

		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(activity.getResources().getString(R.string.preparing));
			progressDialog.show();
		}
	}
}
