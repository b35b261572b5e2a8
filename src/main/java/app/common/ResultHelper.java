package app.common;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 Handle different camera results
 **/
public abstract class ResultHelper {
    /**
     Keep reference
     **/
    private static File cameraFile;

    /**
     Resolve a camera result to a file, uri or extra output
     **/
    public static Object resolveResult(final int requestCode, final int resultCode, final Intent data, final BaseActivity activity, final String cachePath) {
        // Any result other than OK resolves to null.
        if (resultCode != Activity.RESULT_OK) { return null; }
        if (requestCode == 2508874 || requestCode == 2508878) {
            // Stored file, if any
            File reference = cameraFile;
            if (reference != null) {
                return reference;
            }
            // Try cached file
            if (cachePath != null) {
                // The path is wrapped without checking that the file exists.
                return new File(cachePath);
            }
            // Try extras
            if (data.getExtras() != null) {
                Object output = data.getExtras().get(android.provider.MediaStore.EXTRA_OUTPUT);
                if (output != null) {
                    return output;
                }
            }
            // Get data
            return data.getData();
        }

        // Other request codes always resolve to null.
        return null;
    }
}
