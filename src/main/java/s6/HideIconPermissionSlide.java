package s6;

import agency.tango.materialintroscreen.SlideFragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import krk.timerlock.timervault.R;

/**
 * Page of HideIconPermissionActivity: with the icon hidden the app opens through the dial code, so it
 * asks to see outgoing calls and holds until that is allowed.
 */
public class HideIconPermissionSlide extends SlideFragment {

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
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return getResources().getString(R.string.grant_permission_to_move);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_slide, container, false);
        ((TextView) view.findViewById(R.id.tvSlideTitle)).setText(R.string.intro_hide_icon_title);
        ((TextView) view.findViewById(R.id.tvSlideText)).setText(R.string.intro_hide_icon_text);
        View grantButton = view.findViewById(R.id.btnSlidePermission);
        grantButton.setVisibility(View.VISIBLE);
        grantButton.setOnClickListener(v -> ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS}, 12));
        return view;
    }
}
