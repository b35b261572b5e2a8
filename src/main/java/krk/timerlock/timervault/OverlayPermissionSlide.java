/*
 * Intro page whose grant button sends the user to the system overlay setting for this package. The
 * intro library asks canMoveFurther before leaving the page and shows the shared error message
 * while it returns false.
 */
package krk.timerlock.timervault;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intro page that holds the intro until the app may draw over other apps; its button opens that setting.
 */
public class OverlayPermissionSlide extends WelcomeSlide {

    public OverlayPermissionSlide() {
        title = R.string.intro_overlay_title;
        text = R.string.intro_overlay_text;
        // getActivity is read inside the lambda, at click time, because the fragment is not yet
        // attached when the constructor runs. The package: Uri opens the settings screen on this
        // app's own entry.
        grant = v -> startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getActivity().getPackageName())));
    }

    @Override
    public boolean canMoveFurther() {
        return Settings.canDrawOverlays(getActivity());
    }
}
