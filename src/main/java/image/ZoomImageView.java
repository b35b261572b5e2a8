/*
 * Pinch-zooms by scaling the view itself between 1x and MAX_SCALE and pans it by translation. The
 * detector's listener sets scale and then calls moveBy, which clamps the translation against that
 * scale, so the scale must change first. lastX, lastY and lastPointerCount keep the previous
 * event's finger state for one-finger dragging.
 */
package image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A pager page picture that zooms with two fingers (1x to 4x) and can be dragged around while
 * zoomed. While zoomed or pinching, the pager is kept from turning the page.
 */
@SuppressLint("AppCompatCustomView")
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	private float lastX, lastY;
	private int lastPointerCount;

	public ZoomImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// E.g. a scale of 3.5 times a step of 1.5 gives 5.25, which is clamped to 4.
				scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				// Re-clamps the current offset to the new bounds; back at 1x the bounds are zero
				// and the view recentres.
				moveBy(0, 0);
				return true;
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		int pointerCount = event.getPointerCount();
		// Sent again on every event because ViewGroup clears this request when a new gesture
		// starts.
		getParent().requestDisallowInterceptTouchEvent(scale > 1f || pointerCount > 1);
		// Raw screen coordinates, because the view's own scale and offset change its local ones.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && pointerCount == 1
				&& lastPointerCount == 1) {
			moveBy(event.getRawX() - lastX, event.getRawY() - lastY);
		}
		lastX = event.getRawX();
		lastY = event.getRawY();
		// A pointer-up event still counts the lifting finger. Storing 0 makes the next move only
		// reset lastX and lastY, so the view does not jump to the remaining finger.
		lastPointerCount = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : pointerCount;
		return true;
	}

	// Keeps the enlarged picture covering its own frame.
	private void moveBy(float dx, float dy) {
		// E.g. a view 1000 px wide at scale 2.5 may move up to 750 px either way, with the default
		// centre pivot.
		float maxX = (scale - 1f) * getWidth() / 2f;
		float maxY = (scale - 1f) * getHeight() / 2f;
		setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
	}
}
