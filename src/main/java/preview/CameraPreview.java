/*
 * Connects a Camera to an existing SurfaceView by registering as the surface's callback. Whichever
 * arrives second, the camera through setCamera or the surface through surfaceCreated, starts the
 * preview. The ViewGroup itself lays out no children and draws nothing.
 */
package preview;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows a camera's preview on the given SurfaceView, so that the camera can take a picture
 * (the intruder selfie). The SurfaceView stays where the layout put it; this view only follows
 * its surface.
 */
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    private final SurfaceHolder holder;
    private Camera camera;

    public CameraPreview(Context context, SurfaceView surfaceView) {
        super(context);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        // If the surface already exists, surfaceCreated will not be called again, so the preview
        // is started here. Otherwise the callback starts it once the surface appears, and a null
        // camera simply waits.
        if (camera != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceCreated(holder);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A failing setPreviewDisplay is only printed. startPreview is then skipped, because the
        // exception jumps past it.
        try {
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    // The activity stops and releases the camera itself.
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
