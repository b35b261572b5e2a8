package picker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * Builds the request for the in-app gallery picker and starts it for a result. Image mode opens
 * krk.multiImage.NewImageAlbumActivity, otherwise krk.multiVideo.NewVideoAlbumActivity; the
 * settings travel as extras of the same names; the most items one pick may select is kept in
 * maxSize for the picker grid (adapters.SelectionAdapter). The picked items come back under
 * EXTRA_IMAGES as a list of media.MediaItem.
 */
public class ImagePicker {
	public static final String EXTRA_IMAGES = "ImagePickerImages";
	public static int maxSize = Integer.MAX_VALUE;

	private final Activity activity;
	private final Intent intent = new Intent();
	private boolean imageMode = true;
	private int requestCode;

	private ImagePicker(Activity activity) {
		this.activity = activity;
	}

	public static ImagePicker with(Activity activity) {
		return new ImagePicker(activity);
	}

	public ImagePicker setFolderMode(boolean folderMode) {
		intent.putExtra("folderMode", folderMode);
		return this;
	}

	public ImagePicker setCameraOnly(boolean cameraOnly) {
		intent.putExtra("cameraOnly", cameraOnly);
		return this;
	}

	public ImagePicker setShowCamera(boolean showCamera) {
		intent.putExtra("showCamera", showCamera);
		return this;
	}

	public ImagePicker setFolderTitle(String folderTitle) {
		intent.putExtra("folderTitle", folderTitle);
		return this;
	}

	public ImagePicker setMultipleMode(boolean multipleMode) {
		intent.putExtra("multipleMode", multipleMode);
		return this;
	}

	public ImagePicker setMaxSize(int maxSize) {
		intent.putExtra("maxSize", maxSize);
		ImagePicker.maxSize = maxSize;
		return this;
	}

	public ImagePicker setAlwaysShowDoneButton(boolean alwaysShowDoneButton) {
		intent.putExtra("alwaysShowDoneButton", alwaysShowDoneButton);
		return this;
	}

	public ImagePicker setRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public ImagePicker setKeepScreenOn(boolean keepScreenOn) {
		intent.putExtra("keepScreenOn", keepScreenOn);
		return this;
	}

	public ImagePicker setImageMode(boolean imageMode) {
		this.imageMode = imageMode;
		return this;
	}

	public ImagePicker setImagesOnly(boolean imagesOnly) {
		intent.putExtra("imagesOnly", imagesOnly);
		return this;
	}

	public void start() {
		intent.setComponent(new ComponentName(activity.getPackageName(),
				imageMode ? "krk.multiImage.NewImageAlbumActivity" : "krk.multiVideo.NewVideoAlbumActivity"));
		activity.startActivityForResult(intent, requestCode);
	}
}
