/*
 * Static UI helpers: rounded and pressed-state button drawables built in code, an immersive window
 * setup with a black status bar, and a network check on a shared singleton. getInstance stores the
 * given context in a static field on every call and returns the same eagerly created instance.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class UiHelper {
    static Context appContext;
    private static UiHelper instance = new UiHelper();
    boolean initialized = false;

    /**
     * Builds a filled, stroked rectangle with one radius on all corners; stroke width and radius
     * are passed straight through as pixels.
     */
    public static GradientDrawable createRoundedDrawable(int solidColor, int strokeColor, int strokeWidthDp, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x and y radii for the four corners, clockwise from top-left.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setColor(solidColor);  // Background color
        drawable.setStroke(strokeWidthDp, strokeColor); // Border width in px and color
        return drawable;
    }

    /**
     * Each call replaces appContext, so the most recent caller's context is the one kept.
     */
    public static UiHelper getInstance(Context context) {
        appContext = context;
        return instance;
    }

    public static void applyStatusBarStyle(AppCompatActivity activity,Window win) {
        try {
            // Hides the navigation bar; IMMERSIVE_STICKY lets a swipe show it briefly before it
            // hides again.
            int flag =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            View decor = win.getDecorView();
            decor.setSystemUiVisibility(flag);
            // setStatusBarColor takes effect only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(Color.BLACK);
        } catch (Exception e) {
        }
    }



    /**
     * States are matched in the order they are added, so the pressed state must come before the
     * empty default, which matches every state.
     */
    public static StateListDrawable createButtonBackground(int normalColor, int pressedColor, int strokeColor, int strokeWidthDp, int radius) {
        StateListDrawable selector = new StateListDrawable();

        // Fixed bounds for the selector (in px)
        int insetLeft = 10;
        int insetTop = 10;
        int insetRight = 10;
        int insetBottom = 10;

        Rect padding = new Rect(insetLeft, insetTop, insetRight, insetBottom);

        // Pressed state (active/tap)
        selector.addState(
                new int[]{android.R.attr.state_pressed},
                createRoundedDrawable(pressedColor, strokeColor, strokeWidthDp, radius)
        );

        // Default state
        selector.addState(
                new int[]{},
                createRoundedDrawable(normalColor, strokeColor, strokeWidthDp, radius)
        );
        selector.setBounds(padding);
        return selector;
    }

    /**
     * True only when the active network reports NET_CAPABILITY_VALIDATED, meaning the system
     * confirmed internet access; no active network or any exception gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = connectivityManager
                    .getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (capabilities != null) {
                result = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        } catch (Exception ignored) {
        }
        return result;
    }


}
