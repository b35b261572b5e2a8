/*
 * Starts one plain thread per download call. The thread copies the address's content to a file and
 * posts the outcome back with runOnUiThread. Nothing tracks running downloads, so two calls run in
 * parallel.
 */
package bravitor.applock;

import android.app.Activity;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Downloads a remote background into the saved backgrounds (files/BackGround/), under the name
 * it has in its address, off the main thread; the callback is told on the main thread.
 */
public class ImageDownloader {

    public interface DownloadCallback {
        void onDownloaded();

        void onFailed();
    }

    private final Activity activity;
    private final DownloadCallback callback;

    public ImageDownloader(Activity activity, DownloadCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void download(final String url) {
        new Thread(() -> {
            boolean done = false;
            // The file name is the last path segment of the address, so ".../bg/sky.jpg" becomes
            // sky.jpg; a later download with the same name overwrites it.
            File file = new File(new File(activity.getFilesDir(), "BackGround"), new File(url).getName());
            try {
                // Gives up after 5000 ms without a connection or 10000 ms without data;
                // copyURLToFile creates the BackGround folder when it is missing.
                FileUtils.copyURLToFile(new URL(url), file, 5000, 10000);
                done = true;
            } catch (Exception e) {
                e.printStackTrace();
                // A failed copy may leave a partial file, so it is removed before onFailed runs.
                file.delete();
            }
            // A final copy, because the posted lambda can only capture effectively final
            // variables.
            final boolean downloaded = done;
            activity.runOnUiThread(() -> {
                if (downloaded) {
                    callback.onDownloaded();
                } else {
                    callback.onFailed();
                }
            });
        }).start();
    }
}
