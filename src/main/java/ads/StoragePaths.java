/*
 * Resolves the public Downloads directory path, with an app-specific fallback on API 29 and below.
 */
package ads;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public abstract class StoragePaths {

    static File resolveEnvFile(String envVar, String fallbackPath) {
        String resolvedPath = System.getenv(envVar);
        // Uses the fallback path when the environment variable is unset.
        return resolvedPath == null ? new File(fallbackPath) : new File(resolvedPath);
    }

    public static String getDownloadPath(Context context) {
        if (Build.VERSION.SDK_INT <= 29) {
            String publicDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            // If the public path is empty, the app's own external Downloads folder is used
            // instead.
            if (publicDownload != null && publicDownload.length() >= 1) {
                return publicDownload;
            }
            return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }

        File externalStorage = resolveEnvFile("EXTERNAL_STORAGE", "/storage/emulated/0/" + Environment.DIRECTORY_DOWNLOADS);
        if (externalStorage.getAbsolutePath().contains("sdcard")) {
            new File("/storage/emulated/0/" + Environment.DIRECTORY_DOWNLOADS);
        }
        // API 30 and up always return the public Downloads directory.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
}
