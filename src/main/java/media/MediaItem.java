package media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked photo, video or album: its path and name. The picker hands a list of them back under
 * "ImagePickerImages", so it is Parcelable.
 */
public class MediaItem implements Parcelable {
	public long id;
	public int mediaType;
	public String path;
	public String name;
	public boolean isFile;
	public boolean isPicture;

	public MediaItem(long id, int mediaType, String path) {
		this.id = id;
		this.mediaType = mediaType;
		this.path = path;
	}

	public MediaItem(String path, boolean isFile, String name, boolean isPicture) {
		this.path = path;
		this.isFile = isFile;
		this.name = name;
		this.isPicture = isPicture;
	}

	protected MediaItem(Parcel in) {
		id = in.readLong();
		mediaType = in.readInt();
		path = in.readString();
		name = in.readString();
		isFile = in.readByte() != 0;
		isPicture = in.readByte() != 0;
	}

	public String getPath() {
		return path;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(mediaType);
		dest.writeString(path);
		dest.writeString(name);
		dest.writeByte((byte) (isFile ? 1 : 0));
		dest.writeByte((byte) (isPicture ? 1 : 0));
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
