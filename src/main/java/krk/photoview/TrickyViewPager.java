/*
 * ViewPager that stops paging by touch while locked, and treats the IllegalArgumentException its
 * touch handling can throw as not handled.
 */
package krk.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The photo viewer's pager. A pinch on a zoomable page can make ViewPager's touch handling throw
 * IllegalArgumentException (pointer index out of range); that gesture is then left to the page.
 * While locked, the pager does not turn pages by touch.
 */
public class TrickyViewPager extends ViewPager {
	/**
	 * Changed only through setLocked; false by default.
	 */
	private boolean locked;

	public TrickyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While locked it never intercepts, so children receive every touch.
		if (locked) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (locked) {
			return false;
		}
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
