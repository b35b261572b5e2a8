/*
 * Intro slide whose button requests PROCESS_OUTGOING_CALLS, and which holds until that permission
 * is granted.
 */
package krk.timerlock.timervault;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Page of HideIconPermissionActivity: with the icon hidden the app opens through the dial code, so it
 * asks to see outgoing calls and holds until that is allowed.
 */
public class HideIconPermissionSlide extends WelcomeSlide {

    public HideIconPermissionSlide() {
        title = R.string.intro_hide_icon_title;
        text = R.string.intro_hide_icon_text;
        // Request code 12; the result is not handled here, and canMoveFurther reads the grant
        // state instead.
        grant = v -> ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS}, 12);
    }

    @Override
    public boolean canMoveFurther() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED;
    }
}
