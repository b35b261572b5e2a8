/*
 * Robolectric tests for the two screens that the vault list opens. setUp fills an app-private
 * folder with three empty photos and one empty video, points the static AppConfig paths at it,
 * builds MainActivity and waits until its static items list holds all four. Each test clicks a
 * list entry, takes the intent MainActivity started and builds that screen from it. It does this
 * through tap, or by hand when it needs the ActivityController for later lifecycle steps. The
 * checks then look at the pager, the shared copy and its cleanup alarm, the files under Downloads,
 * the vault folder and the list, or the video state.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import config.AppConfig;

/** The photo viewer and the video player, opened by tapping an entry of the vault list. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Vault folder under the app's private files dir; the tests create, move and delete files here
     * and check them only by name.
     */
    File root = new File(app.getFilesDir(), "locker1762");
    /**
     * Public Downloads folder: restores land in its Timer Vault subfolder, and the share test
     * looks for a copy under Android/data/<package>/.noMedia.
     */
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        FakeMediaStore.install();
        root.mkdirs();
        // The files stay empty; the tests only check names, paths and whether a file exists, never
        // content.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.mp4"}) new File(root, name).createNewFile();
        // AppConfig fields are static and outlive each test, so they are set here before
        // MainActivity is built and reads them.
        AppConfig.currentPath = AppConfig.vaultPath = root.getPath();
        AppConfig.restorePath = null;
        AppConfig.restoreDir = null;
        // commit() writes synchronously, so the value is stored before the activity below is
        // created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showHinttNew", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list fills after setup returns, so wait until all four entries are there.
        Waits.until(() -> MainActivity.items.size() == 4);
    }

    /** Taps the named entry in the vault list and starts the screen it opens. */
    <T extends android.app.Activity> T tap(String name, Class<T> screen) {
        ListView list = main.findViewById(R.id.listView1);
        // The row index is the name's position in VaultBrowseTest.names(), so that helper and the
        // list must agree on order.
        list.performItemClick(null, VaultBrowseTest.names().indexOf(name), 0);
        // getNextStartedActivity consumes the intent, so each tap sees only the screen its own
        // click started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume with the captured intent, so the screen gets the
        // extras the list put there.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void swipesAndRotatesTheVaultPhotos() throws Exception {
        List<String> photos = new ArrayList<>(VaultBrowseTest.names());
        // The pager holds only the photos (its count is 3 below), so the video is dropped to make
        // list indices match pages: index 1 is the second of the three photos.
        photos.remove("d.mp4");
        ViewImageActivity viewer = tap(photos.get(1), ViewImageActivity.class);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        int b = pager.getCurrentItem();
        assertEquals(1, b);
        assertEquals(photos.get(1), ((TextView) viewer.findViewById(R.id.tv_imagename)).getText().toString());
        assertEquals(3, pager.getAdapter().getCount());
        viewer.findViewById(R.id.flRRight).performClick();
        // Pages are found by the tag "iv" plus their index, here "iv1"; one right turn sets that
        // page's rotation to 90 degrees.
        assertEquals(90f, pager.findViewWithTag("iv" + b).getRotation(), 0f);
        viewer.findViewById(R.id.btnPrevious).performClick();
        // Previous moves from page 1 back to page 0.
        assertEquals(b - 1, pager.getCurrentItem());
    }

    @Test
    public void theSlideshowStepsAtTheSecondsChosenInSettings() throws Exception {
        SettingActivity settings = SettingActivityTest.openSettings();
        SettingActivityTest.tap(settings, R.id.rl_interval);
        // Picks the first choice in the interval dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        List<String> photos = new ArrayList<>(VaultBrowseTest.names());
        photos.remove("d.mp4");
        ViewImageActivity viewer = tap(photos.get(0), ViewImageActivity.class);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        viewer.findViewById(R.id.btn_slideshow).performClick();
        // "1 sec": the first step keeps the page, the second (after 2 s) moves on.
        Thread.sleep(1700);
        // 1.7 s of real sleep plus 100 ms of looper time: past the first step, still short of the
        // second at 2 s.
        Waits.idle(100);
        assertEquals(0, pager.getCurrentItem());
        // Waits.until allows up to 2 s of real and 20 s of looper time for the move to page 1.
        Waits.until(() -> pager.getCurrentItem() == 1);
        viewer.findViewById(R.id.btn_pause).performClick();
    }

    @Test
    public void leavingWithBackDuringTheSlideshowEndsIt() throws Exception {
        // The interval is written straight to preferences instead of through the settings dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("interval", 1).commit();
        List<String> photos = new ArrayList<>(VaultBrowseTest.names());
        photos.remove("d.mp4");
        ((ListView) main.findViewById(R.id.listView1)).performItemClick(null, VaultBrowseTest.names().indexOf(photos.get(0)), 0);
        // Built by hand rather than with tap, so the controller can take the viewer through pause,
        // stop and destroy afterwards.
        ActivityController<ViewImageActivity> viewer = Robolectric.buildActivity(ViewImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ViewPager pager = viewer.get().findViewById(R.id.viewPager);
        viewer.get().findViewById(R.id.btn_slideshow).performClick();
        viewer.get().onBackPressed();
        // The controller runs the rest of the viewer's lifecycle after the back press, through
        // destroy.
        viewer.pause().stop().destroy();
        // Without the viewer the slideshow would have moved on at the second step (2 s).
        Thread.sleep(2500);
        Waits.idle(100);
        // The pager outlives the destroyed viewer and still shows page 0, so no slideshow step ran
        // after it left.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void sharesACopyThatIsClearedLater() throws Exception {
        ViewImageActivity viewer = tap("a.jpg", ViewImageActivity.class);
        viewer.findViewById(R.id.flShare).performClick();
        // The share starts its screen asynchronously; peek leaves the intent in place for the next
        // line to take.
        Waits.until(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser intent
        // does.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // What is shared is a copy in Downloads under Android/data/<package>/.noMedia, not the
        // vault file itself.
        File copy = new File(downloads, "Android/data/" + app.getPackageName() + "/.noMedia/a.jpg");
        assertTrue(copy.exists());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/.noMedia/a.jpg"));
        AlarmManager alarms = (AlarmManager) viewer.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped to its saved intent to check that it targets
        // ClearCacheService.
        assertEquals(ClearCacheService.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        // Runs the service directly instead of firing the alarm; startCommand takes flags 0 and
        // start id 1.
        Robolectric.buildService(ClearCacheService.class).create().startCommand(0, 1);
        assertFalse(copy.exists());
    }

    @Test
    public void restoresThePhotoToDownload() throws Exception {
        ViewImageActivity viewer = tap("c.jpg", ViewImageActivity.class);
        viewer.findViewById(R.id.rlExport).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs)).performItemClick(null, 0, 0);
        // On success the viewer closes itself.
        Waits.until(viewer::isFinishing);
        assertTrue(new File(downloads, "Timer Vault/c.jpg").exists());
        // A restore moves the photo: it is gone from both the vault folder and the list.
        assertFalse(new File(root, "c.jpg").exists() || VaultBrowseTest.names().contains("c.jpg"));
    }

    @Test
    public void aFailedRestoreKeepsThePhotoInTheVaultAndTheViewer() throws Exception {
        // A file where the restore folder should be: nothing can be written there.
        downloads.mkdirs();
        new File(downloads, "Timer Vault").createNewFile();
        ViewImageActivity viewer = tap("c.jpg", ViewImageActivity.class);
        viewer.findViewById(R.id.rlExport).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs)).performItemClick(null, 0, 0);
        // The toast is compared with the app's own restore_failed string, so a change of wording
        // does not break the test.
        Waits.until(() -> viewer.getString(R.string.restore_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Extra real and looper time, so a late finish or removal would show up in the checks
        // below.
        Thread.sleep(300);
        Waits.idle(100);
        assertFalse(viewer.isFinishing());
        assertTrue(new File(root, "c.jpg").exists() && VaultBrowseTest.names().contains("c.jpg"));
    }

    @Test
    public void restoresAFileWithoutADot() throws Exception {
        new File(root, "e").createNewFile();
        // A file added after setUp is listed only by a fresh MainActivity, which then holds five
        // entries.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> MainActivity.items.size() == 5);
        // tap asserts that a name with no extension still opens the photo viewer.
        ViewImageActivity viewer = tap("e", ViewImageActivity.class);
        viewer.findViewById(R.id.rlExport).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs)).performItemClick(null, 0, 0);
        Waits.until(viewer::isFinishing);
        assertTrue(new File(downloads, "Timer Vault/e").exists());
        assertFalse(new File(root, "e").exists());
    }

    @Test
    public void deletesThePhoto() throws Exception {
        ViewImageActivity viewer = tap("a.jpg", ViewImageActivity.class);
        viewer.findViewById(R.id.rlDelete).performClick();
        // Delete asks first; the confirm row of that dialog carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
        Waits.until(viewer::isFinishing);
        assertFalse(new File(root, "a.jpg").exists() || VaultBrowseTest.names().contains("a.jpg"));
    }

    @Test
    public void playsTheHiddenVideoAndBackCloses() throws Exception {
        VideoViewNEWActivity player = tap("d.mp4", VideoViewNEWActivity.class);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView1));
        // The video is played from its plain path in the vault, not from a content URI.
        assertEquals(new File(root, "d.mp4").getPath(), video.getVideoURIString());
        // START means playback was started when the screen opened.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        player.findViewById(R.id.btnBack).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void theScreenGoingOffDuringAVideoClosesItAndTheVaultToTheClock() throws Exception {
        ListView list = main.findViewById(R.id.listView1);
        list.performItemClick(null, VaultBrowseTest.names().indexOf("d.mp4"), 0);
        ActivityController<VideoViewNEWActivity> player = Robolectric.buildActivity(VideoViewNEWActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // From here the PowerManager reports the screen as off, and the pause and stop below
        // happen in that state.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        player.pause().stop();
        // Leaving while the screen is off closes both the player and the vault list.
        Waits.until(() -> player.get().isFinishing() && main.isFinishing());
        // MainActivity started ClockActivity6 as it finished.
        assertEquals(ClockActivity6.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
