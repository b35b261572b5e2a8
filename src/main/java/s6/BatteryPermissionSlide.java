package s6;

import agency.tango.materialintroscreen.SlideFragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import krk.timerlock.timervault.R;

/**
 * Intro page that holds the intro until battery optimisation leaves the app alone; its button asks the system for it.
 */
public class BatteryPermissionSlide extends SlideFragment {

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
        return ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(getActivity().getPackageName());
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return getResources().getString(R.string.grant_permission_to_move);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_slide, container, false);
        ((TextView) view.findViewById(R.id.tvSlideTitle)).setText(R.string.intro_battery_title);
        ((TextView) view.findViewById(R.id.tvSlideText)).setText(R.string.intro_battery_text);
        View grantButton = view.findViewById(R.id.btnSlidePermission);
        grantButton.setVisibility(View.VISIBLE);
        grantButton.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + getActivity().getPackageName()))));
        return view;
    }
}
