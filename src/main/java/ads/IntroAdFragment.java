/*
 * Reuses the third intro slide's setup and swaps in a layout with an ad frame and a skeleton.
 * After the parent's view setup it prepares the skeleton container. It then asks the inherited
 * helper to load a native ad for the "IntroNative" placement into the frame.
 */
package ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import krk.timerlock.timervault.R;

import skeleton.AdContainer;
import skeleton.AdContainerFactory;

/**
 * Intro page that hosts the full-screen native ad ("IntroNative"). Its dots and its button, which
 * advances the intro whether or not an ad came, are set up as on the other intro slides; without
 * an ad AdManager hides the ad frame.
 */
public class IntroAdFragment extends IntroSlide3Fragment {

    public IntroAdFragment(){}
    public IntroAdFragment(int currentPage){super(currentPage);}

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // This layout replaces the parent's slide layout; super.onViewCreated still runs on it, so
        // it must contain the views the parent sets up.
        return inflater.inflate(R.layout.custom_slide_ad, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout adFrame = view.findViewById(R.id.ad_container);
        AdContainer adContainer = AdContainerFactory.create(view.findViewById(R.id.ad_container_skeleton));
        // prepare runs before the load request, so the skeleton is in place before any ad result
        // arrives.
        adContainer.prepare();
        helper.loadNativeFullByProvider((AppCompatActivity) getActivity(), adFrame, adContainer, "IntroNative", false);
    }
}
