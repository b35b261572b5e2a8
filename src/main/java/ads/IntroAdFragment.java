package ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import krk.timerlock.timervault.AppIntroActivity;
import krk.timerlock.timervault.R;

import skeleton.AdContainer;
import skeleton.AdContainerFactory;

/**
 * Intro page that hosts the full-screen native ad ("IntroNative"). Its button advances the intro
 * whether or not an ad came; without an ad AdManager hides the ad frame.
 */
public class IntroAdFragment extends Fragment {
    LinearLayoutCompat dotsLayout;
    Button nextButton;
    AdManager helper;
    int currentPage = 0;

    public IntroAdFragment(){}
    public IntroAdFragment(int currentPage){this.currentPage=currentPage;}

    public void addIndicatorDots() {
        for (int i = 0; i < AppIntroActivity.pageCount; i++) {
            ImageView dotView = new ImageView(getActivity());
            dotView.setId(i);
            if (i == currentPage) {
                dotView.setImageResource(R.drawable.ic_circle_select);
                dotView.setColorFilter(getResources().getColor(R.color.TextColorPrimary));
            } else {
                dotView.setImageResource(R.drawable.ic_circle);
                dotView.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }
            dotsLayout.addView(dotView);
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.custom_slide_ad, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper = new AdManager(getActivity());
        dotsLayout = view.findViewById(R.id.layBottom);
        nextButton = view.findViewById(R.id.btn_grant_permission);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppIntroActivity)getActivity()).goToNextPage();
            }
        });
        try{dotsLayout.removeAllViews();}catch (Exception e){}
        addIndicatorDots();

        RelativeLayout adFrame = view.findViewById(R.id.ad_container);
        AdContainer adContainer = AdContainerFactory.create(view.findViewById(R.id.ad_container_skeleton));
        adContainer.prepare();
        helper.loadNativeFullByProvider((AppCompatActivity) getActivity(), adFrame, adContainer, "IntroNative", false);
    }
}
