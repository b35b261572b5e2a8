package g6;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
            File dir = new File(activity.getFilesDir(), "BackGround");
            File file = new File(dir, new File(url).getName());
            try {
                dir.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                done = true;
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }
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
