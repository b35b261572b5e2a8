package s6;

import agency.tango.materialintroscreen.SlideFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import krk.timerlock.timervault.R;

/**
 * Intro page (Android 11 on) that holds the intro until the app may manage all files; its button opens that setting.
 */
public class Android11PermissionSlide extends SlideFragment {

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
        return Environment.isExternalStorageManager();
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return getResources().getString(R.string.grant_permission_to_move);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_slide, container, false);
        ((TextView) view.findViewById(R.id.tvSlideTitle)).setText(R.string.intro_all_files_title);
        ((TextView) view.findViewById(R.id.tvSlideText)).setText(R.string.intro_all_files_text);
        View grantButton = view.findViewById(R.id.btnSlidePermission);
        grantButton.setVisibility(View.VISIBLE);
        grantButton.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + getActivity().getPackageName()))));
        return view;
    }
}
