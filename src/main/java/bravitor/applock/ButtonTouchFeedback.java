/*
 * A touch listener that changes only alpha: half while pressed, full again on release or cancel.
 */
package bravitor.applock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a key of the PIN pad while it is pressed. The touch is not consumed, so the key's click
 * listener still gets the tap.
 */
public class ButtonTouchFeedback implements View.OnTouchListener {

    public ButtonTouchFeedback(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.5f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(1f);
        }
        return false;
    }
}
