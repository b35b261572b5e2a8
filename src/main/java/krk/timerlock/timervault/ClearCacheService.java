/*
 * Empties one shared-copies folder under the download path and stops itself.
 */
package krk.timerlock.timervault;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ads.StoragePaths;

import java.io.File;

/**
 * Started by the alarm set five minutes after a share (request code 520, ViewImageActivity and
 * FileGridAdapter). It deletes the copies that sharing left in Download/Android/data/<package>/.noMedia
 * and stops.
 */
public class ClearCacheService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		File sharedTempDir = new File(StoragePaths.getDownloadPath(getApplicationContext()) + "/Android/data/"
				+ getPackageName() + "/.noMedia");
		// Null when the folder does not exist or cannot be read, which leaves nothing to delete.
		File[] copies = sharedTempDir.listFiles();
		if (copies != null) {
			for (File copy : copies) {
				// Only files and empty folders are removed; a failed delete is ignored.
				copy.delete();
			}
		}
		// Stopping with this startId keeps the service running if a newer start arrived in the
		// meantime.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
