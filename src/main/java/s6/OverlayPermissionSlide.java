package s6;

import agency.tango.materialintroscreen.SlideFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import krk.timerlock.timervault.R;

/**
 * Intro page that holds the intro until the app may draw over other apps; its button opens that setting.
 */
public class OverlayPermissionSlide extends SlideFragment {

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
        return Settings.canDrawOverlays(getActivity());
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return getResources().getString(R.string.grant_permission_to_move);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_slide, container, false);
        ((TextView) view.findViewById(R.id.tvSlideTitle)).setText(R.string.intro_overlay_title);
        ((TextView) view.findViewById(R.id.tvSlideText)).setText(R.string.intro_overlay_text);
        View grantButton = view.findViewById(R.id.btnSlidePermission);
        grantButton.setVisibility(View.VISIBLE);
        grantButton.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getActivity().getPackageName()))));
        return view;
    }
}
