package s6;

import agency.tango.materialintroscreen.SlideFragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ads.PermissionUtils;

import krk.timerlock.timervault.R;

/**
 * Intro page that asks for the permissions the vault works with (the set the splash screen checks) and
 * holds the intro until they are all held.
 */
public class SetupSlide extends SlideFragment {

    static String[] requiredPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CONTACTS};
        }
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_CONTACTS};
    }

    @Override
    public int backgroundColor() {
        return R.color.colorPrimary;
    }

    @Override
    public int buttonsColor() {
        return R.color.text_clr;
    }

    @Override
    public boolean canMoveFurther() {
        return PermissionUtils.hasAllPermissions(getActivity(), requiredPermissions());
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return getResources().getString(R.string.grant_permission_to_move);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_slide, container, false);
        ((TextView) view.findViewById(R.id.tvSlideTitle)).setText(R.string.lbl_intro4_title);
        ((TextView) view.findViewById(R.id.tvSlideText)).setText(R.string.lbl_intro4_text);
        View grantButton = view.findViewById(R.id.btnSlidePermission);
        grantButton.setVisibility(View.VISIBLE);
        grantButton.setOnClickListener(v -> PermissionUtils.requestPermissions(1, getActivity(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                grantButton.setVisibility(View.GONE);
            }

            @Override
            public void onDismissed(boolean silently) {
            }
        }, requiredPermissions()));
        return view;
    }
}
