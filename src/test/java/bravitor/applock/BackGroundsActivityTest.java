/*
 * Exercises the lock-screen background chooser: picking a gallery image and cropping it,
 * downloading a listed remote image and then selecting it, choosing from the lock screen, removing
 * duplicates from the server list, and the cropper's handling of pictures that are not ready or
 * cannot be read. Every chosen picture ends up in lock_bg.jpg in the app's files directory, and
 * the tests check that file. The before hook makes AsyncTask work run inline. Work on the app's
 * own threads, such as list fetches and downloads, is awaited by polling. A LocalBackgroundServer
 * serves one JPEG for the remote test and is stopped afterwards.
 */
package bravitor.applock;

import static bravitor.applock.LockDevice.app;
import static bravitor.applock.LockDevice.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backgrounds.LocalBackgroundServer;
import krk.timerlock.timervault.CropBgActivity;
import krk.timerlock.timervault.R;

@RunWith(RobolectricTestRunner.class)
public class BackGroundsActivityTest {
    /**
     * Set only by the remote-download test. The after hook stops it when it is non-null.
     */
    private LocalBackgroundServer server;

    @Before
    public void inlineTasks() {
        // Runnable::run as the executor makes AsyncTask background work run on the calling thread
        // as soon as it is submitted, so its results are there when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Writes a blank RGB image of the given size as a JPEG in the cache directory. The tests need
     * a real, decodable file more than any particular content.
     */
    private static File jpeg(String name, int width, int height) throws Exception {
        File file = new File(app().getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * The file the chooser and the cropper write the selected background to. It is also what the
     * lock screen reads.
     */
    private static File lockBackground() {
        return new File(app().getFilesDir(), "lock_bg.jpg");
    }

    /** Runs the main looper while the app's worker threads (list fetch, download) finish. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked up to 100 times with 50 ms between checks, which allows about 5
        // seconds. The final assert reports a timeout as a failure instead of letting the test go
        // on.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static BackGroundsActivity open(Intent intent) {
        return Robolectric.buildActivity(BackGroundsActivity.class, intent).setup().get();
    }

    @Test
    public void aGalleryPictureIsCroppedAndShownBehindTheLock() throws Exception {
        File picture = jpeg("picked.jpg", 500, 800);
        BackGroundsActivity backgrounds = open(new Intent(app(), BackGroundsActivity.class));
        backgrounds.findViewById(R.id.rlBtnGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(backgrounds).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked picture comes back as a file: URI, and the chooser is expected to pass its
        // path to the cropper in the "path" extra.
        shadowOf(backgrounds).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadowOf(backgrounds).getNextStartedActivityForResult();
        assertEquals(picture.getPath(), crop.intent.getStringExtra("path"));
        CropBgActivity cropper = Robolectric.buildActivity(CropBgActivity.class, crop.intent).setup().get();
        // The looper is idled after setup so that the cropper's image load has finished before
        // Next is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        cropper.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cropper.isFinishing());
        assertTrue(lockBackground().length() > 0);
        shadowOf(backgrounds).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
        assertTrue(backgrounds.isFinishing());

        // A fresh lock screen must show the cropped file. It is polled because the image is set
        // asynchronously.
        ImageView wallpaper = Robolectric.buildActivity(AppLockActivity.class, new Intent(app(), AppLockActivity.class))
                .setup().get().findViewById(R.id.imageView5);
        await(() -> wallpaper.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aRemoteBackgroundIsDownloadedThenChosenWithASecondTap() throws Exception {
        File remote = jpeg("sea.jpg", 400, 640);
        int port;
        // Binding port 0 asks the OS for a free port, and the socket is closed so the server can
        // bind to it. Another process could take the port in between, but that is rare.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new LocalBackgroundServer(port, remote);
        server.start();
        prefs().edit().putString("bgServer", "http://127.0.0.1:" + port + "/backgrounds/").commit();
        BackGroundsActivity activity = open(new Intent(app(), BackGroundsActivity.class));
        // Server entries are appended after the built-in ones, so the list is complete once the
        // last entry is no longer local.
        await(() -> !activity.backgrounds.get(activity.backgrounds.size() - 1).isLocal);
        int local = activity.backgrounds.size() - 1;
        BackgroundItem item = activity.backgrounds.get(local);
        assertEquals("http://127.0.0.1:" + port + "/backgrounds/sea.jpg", item.path);

        GridView grid = activity.findViewById(R.id.gridView1);
        // The first tap on a remote entry only downloads it. The item's path is rewritten to the
        // saved file under BackGround/ and no background is chosen yet.
        grid.performItemClick(null, local, local);
        await(() -> item.isLocal);
        File saved = new File(app().getFilesDir(), "BackGround/sea.jpg");
        assertEquals(saved.getPath(), item.path);
        assertArrayEquals(Files.readAllBytes(remote.toPath()), Files.readAllBytes(saved.toPath()));
        assertFalse(lockBackground().exists());

        // The second tap on the same entry, which is now local, writes the background and closes
        // the chooser.
        grid.performItemClick(null, local, local);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockBackground().length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromTheLockScreenOnlyListedBackgroundsCanBeChosenAndTheLockIsTold() {
        // The server address points at a loopback port with no test server, so the list holds only
        // the entries present before any fetch.
        prefs().edit().putString("bgServer", "http://127.0.0.1:1/backgrounds/").commit();
        // With fromLock the gallery button is hidden. Choosing entry 0 writes the background and
        // returns RESULT_OK to the lock screen.
        BackGroundsActivity activity = open(new Intent(app(), BackGroundsActivity.class).putExtra("fromLock", true));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.rlBtnGallery).getVisibility());
        ((GridView) activity.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockBackground().length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aSavedBackgroundIsNotListedAgainFromTheServer() throws Exception {
        File dir = new File(app().getFilesDir(), "BackGround");
        dir.mkdirs();
        // sea.jpg already sits in the BackGround directory, so a server entry with that file name
        // counts as already saved.
        jpeg("sea.jpg", 10, 10).renameTo(new File(dir, "sea.jpg"));
        prefs().edit().putString("bgServer", "http://127.0.0.1:1/backgrounds/").commit();
        BackGroundsActivity activity = open(new Intent(app(), BackGroundsActivity.class));
        int listed = activity.backgrounds.size();
        java.util.ArrayList<BackgroundItem> fetched = new java.util.ArrayList<>();
        fetched.add(new BackgroundItem("http://127.0.0.1:1/backgrounds/sea.jpg", null, false));
        fetched.add(new BackgroundItem("http://127.0.0.1:1/backgrounds/sky.jpg", null, false));
        // Of the two fetched items only sky.jpg is new. The list grows by one, from listed to
        // listed + 1, and sky.jpg goes at index listed, the end.
        activity.addDownloadedItems(fetched);
        assertEquals(listed + 1, activity.backgrounds.size());
        assertEquals("http://127.0.0.1:1/backgrounds/sky.jpg", activity.backgrounds.get(listed).path);
    }

    @Test
    public void nextBeforeThePictureHasLoadedDoesNothing() throws Exception {
        List<Runnable> loading = new ArrayList<>();
        // Collecting the task instead of running it keeps the picture load pending for the whole
        // test.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        CropBgActivity cropper = Robolectric.buildActivity(CropBgActivity.class, new Intent(app(), CropBgActivity.class)
                .putExtra("path", jpeg("picked.jpg", 500, 800).getPath())).setup().get();
        // The loading dialog is cancelled so that the Next button can be reached while the picture
        // has still not loaded.
        ShadowDialog.getLatestDialog().cancel();
        cropper.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cropper.isFinishing());
        assertFalse(lockBackground().exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: nothing for a missing file
    public void aPictureThatCannotBeReadClosesTheCropper() {
        open(new Intent(app(), BackGroundsActivity.class));
        CropBgActivity cropper = Robolectric.buildActivity(CropBgActivity.class,
                new Intent(app(), CropBgActivity.class).putExtra("path", "/nowhere/missing.jpg")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cropper.isFinishing());
        assertFalse(lockBackground().exists());
    }
}
