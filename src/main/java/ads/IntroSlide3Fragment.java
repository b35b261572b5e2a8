/*
 * Shows the third intro slide. It inflates custom_slide3, draws one indicator dot per intro page
 * with the current page highlighted, and hands button taps to the hosting AppIntroActivity to move
 * on. On page 0 it briefly shows a Lottie swipe animation. The page index given to the constructor
 * decides both the highlighted dot and whether the animation may appear.
 */
package ads;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import krk.timerlock.timervault.AppIntroActivity;
import krk.timerlock.timervault.R;

import prefs.PreferenceHelper;

public class IntroSlide3Fragment extends Fragment {
    LinearLayoutCompat dotsLayout;
    RelativeLayout controlLayout;
    Button grantPermissionButton;
    SharedPreferences preferences;
    AdManager helper;
    LottieAnimationView loadingAnimation;
    int currentPage = 0;
    public IntroSlide3Fragment(){}
    /**
     * The index stored here is compared against each dot and against 0 for the animation. A
     * fragment the system re-creates goes through the no-argument constructor above, so its index
     * is then 0.
     */
    public IntroSlide3Fragment(int currentPage){this.currentPage=currentPage;}

    /**
     * Adds AppIntroActivity.pageCount dots with ids 0 to pageCount - 1, so dotsLayout must already
     * be set. With pageCount 3 and currentPage 2, dot 2 gets the selected drawable tinted
     * TextColorPrimary, and dots 0 and 1 get the plain circle tinted colorPrimary.
     */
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

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.custom_slide3, container, false);
    }
    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = PreferenceHelper.getPreferences(requireContext());
        helper = new AdManager(getActivity());
        dotsLayout = view.findViewById(R.id.layBottom);
        controlLayout = view.findViewById(R.id.Control);
        grantPermissionButton = view.findViewById(R.id.btn_grant_permission);
        // The cast requires the host to be an AppIntroActivity; any other host throws
        // ClassCastException on tap.
        grantPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppIntroActivity)getActivity()).goToNextPage();
            }
        });
        // Emptying the row first leaves it with exactly pageCount dots whatever it held before; an
        // exception here is ignored.
        try{dotsLayout.removeAllViews();}catch (Exception e){}
        addIndicatorDots();


        // The whole animation setup sits in one try, so a failure finding the view, reading
        // preferences or posting is swallowed, and the dots and button stay set up.
        try{
            loadingAnimation = view.findViewById(R.id.loading);

            if (currentPage == 0) {
                // A missing preference counts as true, so the animation shows unless the flag is
                // stored as false.
                boolean isShowSwipeAnimation = preferences.getBoolean("isShowSwipeAnimation", true);
                if (isShowSwipeAnimation) {
                    loadingAnimation.setVisibility(View.VISIBLE);

                        // The animation is hidden again after 5000 ms, run on the main thread.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                loadingAnimation.setVisibility(View.GONE);
                            }
                        }, 5000);

                } else {
                    loadingAnimation.setVisibility(View.GONE);
                }
            } else {
                loadingAnimation.setVisibility(View.GONE);
            }
        }catch (Exception e){}
    }
}
