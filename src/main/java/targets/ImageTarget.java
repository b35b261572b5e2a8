/*
 * Turns Glide's typed bitmap callback into an untyped one. The override hands the bitmap on
 * without calling super, so the base class never puts the image into the view itself, and each
 * subclass decides how to show it.
 */
package targets;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A Glide bitmap target for an ImageView: the loaded bitmap reaches onResourceReady(Object); the
 * subclass shows it through its setBitmap.
 */
public abstract class ImageTarget extends BitmapImageViewTarget {

    public ImageTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        onResourceReady(resource);
    }

    protected abstract void onResourceReady(Object resource);

    protected abstract void setBitmap(Bitmap bitmap);
}
