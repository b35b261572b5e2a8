package s6;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import krk.timerlock.timervault.R;

/**
 * First page of the older intro: what the app is.
 */
public class WelcomeSlide extends SlideFragment {

    @Override
    public int backgroundColor() {
        return R.color.colorPrimary;
    }

    @Override
    public int buttonsColor() {
        return R.color.text_clr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_slide, container, false);
        ((TextView) view.findViewById(R.id.tvSlideTitle)).setText(R.string.lbl_intro1_title);
        ((TextView) view.findViewById(R.id.tvSlideText)).setText(R.string.lbl_intro1_text);
        return view;
    }
}
