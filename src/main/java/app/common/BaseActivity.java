package app.common;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ads.UiHelper;

import java.io.File;

import session.Session;
import session.SessionListener;

/**
 Base wrapper for Activity, for common functionality
 */
public abstract class  BaseActivity extends AppCompatActivity {
    protected String cachePath;

    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locale is reapplied before the session starts, so anything the session shows uses the
        // chosen language.
        UiHelper.applyStatusBarStyle(this, getWindow());

        initApplication();
        startSession();
    }

    @Override
    protected void onPause() { super.onPause(); pauseSession(); stopCapture(); }

    @Override
    protected void onResume() { super.onResume(); resumeSession(); startCapture(); }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera cache path so a result arriving after the activity was recreated can
        // still find its file.
        cachePath = savedInstanceState.getString("meobuCameraMediaCachePath");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Key is written only when set; on restore a missing key gives a null path.
        if (cachePath != null) { outState.putString("meobuCameraMediaCachePath", cachePath); }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2508874 and 2508878 are the camera request codes
        if (requestCode == 2508874 || requestCode == 2508878) {
            if (resultCode == RESULT_OK) {
                // A null result means nothing could be resolved, so no handler is called.
                Object result = ResultHelper.resolveResult(requestCode, resultCode, data, this, cachePath); if (result == null) { return;}
                if (requestCode == 2508874) {
                    // For this code only a File result is delivered; any other type is dropped.
                    if (result instanceof File) { onPhotoFile((File) result); }
                } else if (requestCode == 2508878){
                    if (result instanceof File) { onVideoFile((File) result); } else if (result instanceof Uri) { onVideoUri((Uri)result); }
                }
            }
        }
    }

    /**
     * The session exists only when isSessionEnabled is true, and resume and pause repeat that
     * check, so the override must keep returning the same value.
     */
    private void startSession() { if (isSessionEnabled()){ session = new Session(this); session.setListener(new SessionCallback()); }}

    private void resumeSession() { if (isSessionEnabled()){ session.resume(); }}
    
    /**
     * Requires the Application to extend AppBase; any other class makes this cast throw.
     */
    private void initApplication() { ((AppBase) getApplication()).reapplyLocale(); }

    private void pauseSession() { if (isSessionEnabled()) { session.pause(); }}

    /**
     Run task via executeTask
     */
    protected static void runTask(AsyncTask task) { executeTask(task); }

    /**
     Execute task in a thread pool
     **/
    protected static void executeTask(AsyncTask task) { task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]); }

    /** optional overrides **/

    /**
     Override this to enable session tracking
     **/
    protected boolean isSessionEnabled() { return false; }

    /**
     Override this to enable capture
     **/
    protected boolean isCaptureEnabled() { return false; }

    /**
     Override this for capture use
     **/
    protected CaptureSource getCapture() { return null; }

    /**
     Override to handle photo files
     **/
    protected void onPhotoFile(File file) { }

    /**
     Override to handle photo uri, where available
     **/
    protected void onPhotoUri(Uri uri) { }

    /**
     Override to handle videos
     **/
    protected void onVideoFile(File file) { }

    /**
     Override to handle video uri, where available
     **/
    protected void onVideoUri(Uri uri) { }

    /**
     Called from the session callback
     **/
    protected void onCaptureDone() { }

    /**
     Start capture source, if any
     **/
    protected void startCapture() { if (!isCaptureEnabled()) { return; } try { getCapture().start(); } catch(Exception ex) { } }

    /**
     Stop capture
     **/
    protected void stopCapture() { if (!isCaptureEnabled()) { return; } try { getCapture().close(); } catch(Exception ex) { } }

    /**
     Play sound by index
     **/
    protected void playSound(int soundIndex) { ((AppBase) getApplication()).playSound(soundIndex); }

    /**
     Callback sub-class
     **/
    // region sub-classes
    class SessionCallback extends SessionListener {
        /**
         * Forwards session completion to the activity's onCaptureDone.
         */
        @Override
        public void onComplete() { onCaptureDone(); }
    }
    // endregion sub-classes
}
