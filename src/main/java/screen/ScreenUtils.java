/*
 * Static helper that reads the display width, in raw pixels, from the display metrics of a
 * context's resources.
 */
package screen;

import android.content.Context;

/**
 * Screen measurements.
 */
public class ScreenUtils {
    /** Width of the display in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
