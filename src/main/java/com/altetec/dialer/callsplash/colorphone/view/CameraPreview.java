/*
 * Shows a live preview from an android.hardware.Camera handed in by the caller, on a SurfaceView
 * that registers itself for its own surface callbacks. When the surface is created, the camera is
 * attached to the holder, rotated and started. Each later size or format change stops the preview
 * and repeats the same three steps with the stored holder. The public cameraId field must name the
 * same camera that was passed in, because only it decides the orientation; it defaults to 0.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.altetec.dialer.callsplash.colorphone.log.Logger;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    public Camera camera;
    public int cameraId = 0;
    private SurfaceHolder holder;

    public CameraPreview(Context context, Camera camera)
    {
        super(context);
        this.camera = camera;
        this.holder = getHolder();
        this.holder.addCallback(this);
    }

    /**
     * Front-facing cameras are mirrored, so their sensor angle is inverted, for example
     * 270 gives 90. Back cameras use the sensor angle unchanged. Display rotation is not taken
     * into account.
     */
    private int getCameraDisplayOrientation(int cameraId)
    {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - cameraInfo.orientation) % 360;
        }
        return (cameraInfo.orientation + 360) % 360;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // With no surface there is nothing to draw into, so the preview is left as it is.
        if (this.holder.getSurface() == null) {
            return;
        }
        try
        {
            // Failures from stopping are swallowed so the restart below runs either way.
            this.camera.stopPreview();
        }
        catch (Exception ignored)
        {
        }
        try
        {
            this.camera.setPreviewDisplay(this.holder);
            this.camera.setDisplayOrientation(getCameraDisplayOrientation(this.cameraId));
            this.camera.startPreview();
        }
        catch (Exception e)
        {
            Logger.d("CameraPreviewSurfaceView", "Error starting camera preview: " + e.getMessage());
        }
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        if (this.camera != null) {
            try
            {
                this.camera.setPreviewDisplay(surfaceHolder);
                this.camera.setDisplayOrientation(getCameraDisplayOrientation(this.cameraId));
                this.camera.startPreview();
                return;
            }
            catch (IOException e)
            {
                Logger.d("CameraPreviewSurfaceView", "Error setting camera preview: " + e.getMessage());
            }
        }
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {}
}
