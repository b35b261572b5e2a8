/*
 * Intro page that, when its button is pressed, requests the permission set from
 * IntroSlide4Fragment.requiredPermissions through PermissionUtils. The intro advances only once
 * PermissionUtils reports every one of those permissions held.
 */
package krk.timerlock.timervault;

import android.view.View;

import ads.IntroSlide4Fragment;
import ads.PermissionUtils;

/**
 * Intro page that asks for the permissions the vault works with (the set the splash screen checks) and
 * holds the intro until they are all held.
 */
public class SetupSlide extends WelcomeSlide {

    public SetupSlide() {
        title = R.string.lbl_intro4_title;
        text = R.string.lbl_intro4_text;
        // Request code 1 and the activity are passed at click time. Once everything is granted the
        // button hides itself; a dismissal leaves it visible, so the user can try again.
        grant = v -> PermissionUtils.requestPermissions(1, getActivity(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onDismissed(boolean silently) {
            }
        }, IntroSlide4Fragment.requiredPermissions());
    }

    @Override
    public boolean canMoveFurther() {
        // Checked afresh on each attempt to advance, so permissions granted from the system
        // settings screen count too.
        return PermissionUtils.hasAllPermissions(getActivity(), IntroSlide4Fragment.requiredPermissions());
    }
}
