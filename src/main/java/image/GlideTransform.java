/*
 * A Glide bitmap transformation that hands each loaded bitmap to ClockActivity.rotateBitmap with
 * one fixed angle. equals and hashCode depend only on that angle, so Glide treats two transforms
 * with equal angles as the same and reuses the result in its memory cache.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import krk.timerlock.timervault.ClockActivity;

/**
 * Turns the loaded picture by a number of degrees (ViewImageActivity's stored page rotation).
 */
public class GlideTransform extends BitmapTransformation {
	private static final String ID = "image.GlideTransform";
	private final float degrees;

	public GlideTransform(Context context, Float degrees) {
		// Unboxed here, so a null angle throws NullPointerException. The context isn't kept.
		this.degrees = degrees;
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		// The pool and the target size aren't read. The result's size is whatever rotateBitmap
		// returns.
		return ClockActivity.rotateBitmap(toTransform, degrees);
	}

	// Each angle is its own cache entry.
	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		messageDigest.update(ID.getBytes(CHARSET));
		// Adds the float's four bytes in big-endian order, which is ByteBuffer's default.
		messageDigest.update(ByteBuffer.allocate(4).putFloat(degrees).array());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GlideTransform && ((GlideTransform) o).degrees == degrees;
	}

	@Override
	public int hashCode() {
		// Example: for 90 degrees, the hash is 31 times the ID's hash plus
		// Float.floatToIntBits(90f).
		return ID.hashCode() * 31 + Float.floatToIntBits(degrees);
	}
}
