/*
 * Parcelable value object that carries a picked item's path and display name across activities.
 * Each constructor keeps only some of its arguments, and the parcel round trip preserves both
 * fields.
 */
package media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked photo, video or album: its path and name (the other constructor arguments are read by
 * nobody). The picker hands a list of them back under "ImagePickerImages", so it is Parcelable.
 */
public class MediaItem implements Parcelable {
	public String path;
	public String name;

	/**
	 * Leaves name null, and a parcel then carries that null.
	 */
	public MediaItem(long id, int mediaType, String path) {
		this.path = path;
	}

	public MediaItem(String path, boolean isFile, String name, boolean isPicture) {
		this.path = path;
		this.name = name;
	}

	/**
	 * Reads in the same order writeToParcel writes, path then name; changing one order without the
	 * other swaps the two fields.
	 */
	protected MediaItem(Parcel in) {
		path = in.readString();
		name = in.readString();
	}

	public String getPath() {
		return path;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
		@Override
		public MediaItem createFromParcel(Parcel in) {
			return new MediaItem(in);
		}

		@Override
		public MediaItem[] newArray(int size) {
			return new MediaItem[size];
		}
	};
}
