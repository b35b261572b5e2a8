package device;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Shared Glide settings for the vault thumbnails.
 */
public abstract class DeviceUtils {

    /** Disk cache strategy of the image thumbnails in FileGridAdapter. */
    public static DiskCacheStrategy cacheMode = DiskCacheStrategy.ALL;
}
