/*
 * Fluent builder around startActivityForResult. with creates one builder per activity, each setter
 * returns the same instance for chaining, and start launches the chosen picker by explicit
 * component name in this app's package. Only the image/video choice and the request code live in
 * the instance; the item limit is a static field instead.
 */
package picker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * Builds the request for the in-app gallery picker and starts it for a result. Image mode opens
 * krk.multiImage.NewImageAlbumActivity, otherwise krk.multiVideo.NewVideoAlbumActivity; the
 * pickers read none of the other settings, except the most items one pick may select, kept in
 * maxSize for the picker grid (adapters.SelectionAdapter). The picked items come back under
 * EXTRA_IMAGES as a list of media.MediaItem.
 */
public class ImagePicker {
	public static final String EXTRA_IMAGES = "ImagePickerImages";
	/**
	 * Static and shared: a limit set for one pick stays in force for every later picker until
	 * setMaxSize is called again. The default means no limit.
	 */
	public static int maxSize = Integer.MAX_VALUE;

	private final Activity activity;
	private boolean imageMode = true;
	/**
	 * Stays 0 when setRequestCode is never called, so the result then arrives in onActivityResult
	 * with request code 0.
	 */
	private int requestCode;

	private ImagePicker(Activity activity) {
		this.activity = activity;
	}

	public static ImagePicker with(Activity activity) {
		return new ImagePicker(activity);
	}

	public ImagePicker setFolderMode(boolean folderMode) {
		return this;
	}

	public ImagePicker setCameraOnly(boolean cameraOnly) {
		return this;
	}

	public ImagePicker setShowCamera(boolean showCamera) {
		return this;
	}

	public ImagePicker setFolderTitle(String folderTitle) {
		return this;
	}

	public ImagePicker setMultipleMode(boolean multipleMode) {
		return this;
	}

	public ImagePicker setMaxSize(int maxSize) {
		ImagePicker.maxSize = maxSize;
		return this;
	}

	public ImagePicker setAlwaysShowDoneButton(boolean alwaysShowDoneButton) {
		return this;
	}

	public ImagePicker setRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public ImagePicker setKeepScreenOn(boolean keepScreenOn) {
		return this;
	}

	public ImagePicker setImageMode(boolean imageMode) {
		this.imageMode = imageMode;
		return this;
	}

	public ImagePicker setImagesOnly(boolean imagesOnly) {
		return this;
	}

	public void start() {
		// The component is named by strings, so a renamed or undeclared picker activity is not
		// caught at compile time. Each of these names must exist as an activity in this package's
		// manifest.
		activity.startActivityForResult(new Intent().setComponent(new ComponentName(activity.getPackageName(),
				imageMode ? "krk.multiImage.NewImageAlbumActivity" : "krk.multiVideo.NewVideoAlbumActivity")), requestCode);
	}
}
