/*
 * Shows the intro slides in a ViewPager2 and, after the last slide, a full-screen ad before moving
 * to password setup. onCreate sets up the window and loads preferences and the AdManager before
 * setupPager, because setupPager reads a preference flag to choose between four slides and five
 * pages with an ad page. The page count is kept in the static pageCount. goToNextPage moves
 * forward one page. On the last page it shows the ad, and in the ad callback it records "AppIntro"
 * and starts StartSetPasswordActivity.
 */
package krk.timerlock.timervault;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import ads.AdCallback;
import ads.AdManager;
import ads.FileHelper;
import ads.IntroAdFragment;
import ads.IntroSlide1Fragment;
import ads.IntroSlide2Fragment;
import ads.IntroSlide3Fragment;
import ads.IntroSlide4Fragment;
import ads.TabsAdapter;
import ads.UiHelper;
import prefs.PreferenceHelper;

public class AppIntroActivity extends AppCompatActivity {

    private ConstraintLayout rootLayout;

    /**
     * Static and public, so it holds the count of the most recently built pager; goToNextPage
     * compares against it to detect the last page.
     */
    public static int pageCount;
    ViewPager2 viewPager;
    AdManager adHelper;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * finishAndRemoveTask also drops the task from recents, so back leaves the app instead of
     * returning to an earlier screen.
     */
    private void exitIntro() {
        finishAndRemoveTask();
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.constraintLayout1);
        viewPager = findViewById(R.id.viewPager1);
    }

    private void setupPager(ViewPager2 viewPager) {
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager(),getLifecycle());


        // Example: with the flag false there are 4 pages, indexes 0 to 3. With it true, the ad
        // page takes index 2, slides 3 and 4 move to indexes 3 and 4, and there are 5 pages. Each
        // fragment's argument matches its position.
        if (!prefs.getBoolean("isShowIntroFullSreenNtaive", false))
        {
            adapter.addFragment(new IntroSlide1Fragment(0), "Fragment");
            adapter.addFragment(new IntroSlide2Fragment(1), "Fragment");
            adapter.addFragment(new IntroSlide3Fragment(2), "Fragment");
            adapter.addFragment(new IntroSlide4Fragment(3), "Fragment");
        }
        else
        {
            adapter.addFragment(new IntroSlide1Fragment(0), "Fragment");
            adapter.addFragment(new IntroSlide2Fragment(1), "Fragment");
            adapter.addFragment(new IntroAdFragment(2), "AD_Fragment");
            adapter.addFragment(new IntroSlide3Fragment(3), "Fragment");
            adapter.addFragment(new IntroSlide4Fragment(4), "Fragment");
        }


        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

            }
        });

        // Read after every page is added, so it matches the adapter used by goToNextPage.
        pageCount = adapter.getItemCount();
    }

    private void startPasswordSetup() {
        startActivity(new Intent(getApplicationContext(), StartSetPasswordActivity.class)
                .putExtra("fromSetting", false));
    }

    @Override
    public void attachBaseContext(android.content.Context base) {
        // The context is wrapped with the chosen language before any resource is loaded, so
        // layouts and strings use that locale.
        super.attachBaseContext(FileHelper.wrapContextWithLocale(base, FileHelper.getLanguageCode(base)));
    }
    @Override
    public void onBackPressed() {
        exitIntro();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Any exception from locking to portrait is swallowed so the activity still opens.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }

        UiHelper.applyStatusBarStyle(this, getWindow());

        setContentView(R.layout.tutorial_layout);
        // Must come before setupPager, which reads the ad-page flag, and before goToNextPage uses
        // prefsEditor.
        prefs = PreferenceHelper.getPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        adHelper = new AdManager(this.getApplicationContext());

        bindViews();

        setupPager(viewPager);
    }

    public void goToNextPage() {
        int next = viewPager.getCurrentItem() + 1;

        // On the last page, e.g. index 4 of 5, the ad is shown and the flow moves on whatever
        // completed says.
        if (viewPager.getCurrentItem() == pageCount - 1) {
            adHelper.showFullOnOtherScreen(this, "IntroFull", new AdCallback() {
                @Override
                public void onResult(boolean completed) {
                    // Records that the intro was finished under "AppIntro". The commit also writes
                    // the editor synchronously.
                    prefsEditor.putBoolean("AppIntro", true).apply();
                    prefsEditor.commit();
                    proceedToPasswordSetup(AppIntroActivity.this);

                    // Finishing after starting setup keeps back from the password screen from
                    // returning to the intro.
                    finish();
                }
            });
        } else
            viewPager.setCurrentItem(next);
    }

    static void proceedToPasswordSetup(AppIntroActivity activity) {
        activity.startPasswordSetup();
    }

}
