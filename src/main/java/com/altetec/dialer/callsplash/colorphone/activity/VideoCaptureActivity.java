/*
 * Camera screen that captures either a photo or a short video for a custom call theme and passes
 * the saved file on to the theme selection screen. getCameraInstance opens and configures the
 * camera, and CameraPreview shows it. VideoCaptureButton drives captureListener: a tap takes a
 * JPEG through pictureCallback, and a long press records an MP4 prepared by startRecording. On
 * success, either path writes a timestamped file into the custom theme folder, and
 * openSelectScreen stores its path and finishes. The camera and recorder fields are shared across
 * callbacks, so they are released on pause and reopened on resume, or when switching between
 * camera ids 0 and 1.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.event.CustomThemePickedEvent;
import com.altetec.dialer.callsplash.colorphone.manager.ThemeFileManager;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;
import com.altetec.dialer.callsplash.colorphone.util.ToastUtils;
import com.altetec.dialer.callsplash.colorphone.view.CameraPreview;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class VideoCaptureActivity extends BaseActivity implements View.OnClickListener {
    private CameraPreview preview;
    private Camera camera;
    private MediaRecorder recorder;

    /**
     * Index used for Camera.open, getCameraInfo and CamcorderProfile; the switch button toggles it
     * between 0 and 1.
     */
    private int cameraId = 0;
    /**
     * Path of the latest photo or video; it is set before each write, so openSelectScreen and the
     * delete steps all act on that same file.
     */
    private String outputPath;

    /**
     * Writes the JPEG bytes into the folder from customThemeFolderPath, named with the current time, then
     * hands the path to the select screen.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            outputPath = ThemeFileManager.getInstance().customThemeFolderPath()
                    + File.separator
                    + System.currentTimeMillis()
                    + "capture.jpeg";
            File f = new File(outputPath);
            try {
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                Logger.error(e);
            }

            // Write errors are only logged; whether the screen moves on depends only on the file
            // existing afterwards.
            if (f.exists()) {
                openSelectScreen();
                Glide.with(ApplicationEx.getInstance()).load(outputPath).crossFade().thumbnail(0.1f).into(findViewById(ImageView.class, R.id.album));
            }
        }
    };

    /**
     * Returns the first size whose height over width is at most the target ratio plus 0.001,
     * otherwise the first listed size. With a 1080x1920 screen the target is 0.5625: a 1920x1080
     * entry gives 0.5625 and is taken, while 1280x960 gives 0.75 and is skipped. An empty list
     * makes get(0) throw.
     */
    private static Camera.Size chooseBestSize(List<Camera.Size> sizes, float ratio) {
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            float ratioDiff = size.height * 1.0f / size.width - ratio;
            if (ratioDiff <= 0.001) {
                return size;
            }
        }

        return sizes.get(0);
    }

    /**
     * Callbacks from VideoCaptureButton; all of them work on the shared camera, recorder and
     * outputPath fields.
     */
    private VideoCaptureButton.OnVideoCaptureListener captureListener = new VideoCaptureButton.OnVideoCaptureListener() {
        @Override
        public void onPhotoCapture(View v) {
            try {
                // A failing takePicture is only logged, and no photo is saved.
                camera.takePicture(null, null, pictureCallback);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        @Override
        public boolean onVideoCaptureStart(View v) {
            if (startRecording()) {
                // recorder.start runs as a scheduled task after prepare has succeeded; the null
                // check covers a recorder that was released before the task ran, for example by
                // onPause.
                TaskScheduler.schedule(0L, new Runnable() {
                    @Override
                    public void run() {
                        if (recorder != null) {
                            recorder.start();
                        }
                    }
                });
                return true;
            } else {
                // After a failed prepare, startRecording has already released the recorder, so
                // this call then does nothing. Returning false keeps the button out of the
                // recording state.
                releaseRecorder();
                return false;
            }
        }

        @Override
        public void onVideoCaptureEnd(View v) {
            // MediaRecorder.stop throws when no valid data was recorded, as after a very short
            // press; the partial file is then deleted, and a photo is taken instead.
            try {
                recorder.stop();
            } catch (Exception e) {
                Logger.error(e);
                releaseRecorder();
                try {
                    new File(outputPath).delete();
                } catch (Exception ignored) {

                }
                onPhotoCapture(v);
                return;
            }
            // On success the recorder is released, which relocks the camera, and the preview is
            // stopped before the file is passed on.
            releaseRecorder();
            camera.stopPreview();


            if (new File(outputPath).exists()) {
                openSelectScreen();
                Glide.with(ApplicationEx.getInstance()).load(outputPath).crossFade().thumbnail(0.1f).into(findViewById(ImageView.class, R.id.album));
            }
        }

        @Override
        public void onVideoCaptureCancel(View v) {
            // Reached when the finger is lifted outside the button: the recording is stopped and
            // its file deleted, so nothing is passed on.
            try {
                recorder.stop();
            } catch (Exception e) {
                Logger.error(e);
            }
            releaseRecorder();
            try {
                new File(outputPath).delete();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Stores the capture path under both the camera temp key and the last-folder key. It then
     * opens the select screen, flagged as coming from video capture with flash type 10, and
     * finishes this screen.
     */
    private void openSelectScreen() {
        PreferenceHelper.setString("CUSTOM_THEME_CAMERA_TEMP_PATH", outputPath);
        PreferenceHelper.setString("CUSTOM_THEME_FOLDER_LAST_PATH", outputPath);
        Intent intentSelect = new Intent(this, CallThemeSelectActivity.class);
        intentSelect.putExtra("FROM_VIDEO_CAPTURE", true);
        intentSelect.putExtra("select_flash_type", 10);
        startActivity(intentSelect);
        finish();
    }


    private boolean hasCamera(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_capture);
        // The album button previews the nearest custom folder path and is hidden when there is
        // none.
        String path = ThemeFileManager.getInstance().getNearestCustomFolderPath();
        if (!TextUtils.isEmpty(path)) {
            Glide.with(ApplicationEx.getInstance()).load(path).crossFade().thumbnail(0.1f).into(findViewById(ImageView.class, R.id.album));
        } else {
            findViewById(R.id.album).setVisibility(View.GONE);
        }
        // With no camera feature, or when opening fails, the screen finishes with a toast, and no
        // listeners or EventBus registration are set up.
        if (hasCamera(this)) {
            camera = getCameraInstance();

            if (camera == null) {
                finish();
                ToastUtils.showToast(R.string.may_no_camera_permission, Toast.LENGTH_LONG);
                return;
            } else {
                // Add the camera preview to its container.
                preview = new CameraPreview(this, camera);
                FrameLayout previewContainer = findViewById(R.id.camera_preview);
                previewContainer.addView(preview);
                ((VideoCaptureButton) findViewById(R.id.button_capture)).setOnVideoCapturedListener(captureListener);
                // The switch button is only wired up with at least two cameras, since switching
                // just toggles between ids 0 and 1.
                if (Camera.getNumberOfCameras() < 2) {
                    findViewById(R.id.switch_camera).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.switch_camera).setOnClickListener(this);
                }

                findViewById(R.id.album).setOnClickListener(this);

                // The hint shows only on the first visit; the flag is saved as soon as it is
                // shown, and the button hides the hint on the first touch.
                if (PreferenceHelper.getBoolean("HAS_SHOWED_VIDEO_CAPTURE_HINT", false)) {
                    findViewById(R.id.hint).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.hint).setVisibility(View.VISIBLE);
                    PreferenceHelper.setBoolean("HAS_SHOWED_VIDEO_CAPTURE_HINT", true);
                }

                EventBus.getDefault().register(this);
            }
        } else {
            finish();
            ToastUtils.showToast(R.string.no_camera_on_device, Toast.LENGTH_LONG);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album: {
                startActivity(new Intent(this, CustomThemeSelectActivity.class));
                Analytics.logEvent("CUSTOM_THEME - click - album");
            }
            break;
            case R.id.switch_camera: {
                if (cameraId == 0) {
                    cameraId = 1;
                } else {
                    cameraId = 0;
                }
                // releaseCamera must run first: getCameraInstance returns the current camera while
                // the field is non-null, so without this step the same camera would come back.
                releaseCamera();
                camera = getCameraInstance();
                // The preview gets the new camera and id, and its surfaceChanged is called
                // directly with empty arguments, as onResume also does.
                preview.camera = camera;
                preview.cameraId = cameraId;
                preview.surfaceChanged(null, 0, 0, 0);
                Analytics.logEvent("CUSTOM_THEME - click - capture self");
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder goes first because releaseRecorder calls camera.lock(); releasing the
        // camera first would leave that call with a null camera.
        releaseRecorder();
        releaseCamera();              // release the camera immediately on pause event
        // Clears the preview's reference so it no longer holds the released camera.
        preview.camera = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // camera is null after onPause, so this opens a fresh instance. If opening fails, the
        // preview gets null, and startRecording later refuses to record.
        camera = getCameraInstance();
        preview.camera = camera;
        preview.surfaceChanged(null, 0, 0, 0);
    }

    private void releaseRecorder() {
        // Does nothing when no recorder exists, so it may be called again after a failed prepare.
        // lock() takes the camera back from the recorder after the unlock in startRecording.
        if (recorder != null) {
            recorder.reset();   // clear recorder configuration
            recorder.release(); // release the recorder object
            recorder = null;
            camera.lock();           // lock camera for later use
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();        // release the camera for other applications
            camera = null;
        }
    }


    /**
     * A safe way to get an instance of the Camera object.
     */
    public Camera getCameraInstance() {
        // An already open camera is returned unchanged; to get another camera id, the caller must
        // first release the camera and null the field.
        if (camera != null) {
            return camera;
        }
        Camera openedCamera = null;
        try {
            // Any failure to open, such as the camera being in use, is swallowed and leaves null.
            openedCamera = Camera.open(cameraId); // attempt to get a Camera instance
        } catch (Exception e) {
        }

        if (openedCamera != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                openedCamera.enableShutterSound(false);
            Camera.Parameters parameters = openedCamera.getParameters();
            List<String> modes = parameters.getSupportedFocusModes();
            // Continuous picture focus is set only when the device lists it.
            if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            // Pick photo and preview sizes against the screen's aspect ratio
            final float screenRatio = ScreenUtils.getScreenWidth() * 1.0f / ScreenUtils.getScreenHeight();

            List<Camera.Size> photoSizes = parameters.getSupportedPictureSizes();
            Camera.Size bestPhotoSize = chooseBestSize(photoSizes, screenRatio);
            parameters.setPictureSize(bestPhotoSize.width, bestPhotoSize.height);
            parameters.setJpegQuality(100);

            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            Camera.Size bestPreviewSize = chooseBestSize(previewSizes, screenRatio);

            parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);

            // For sensor orientations from 0 to 359, both branches give the orientation itself
            // (270 stays 270); it is set as the rotation for captured JPEGs.
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = 0;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation + 360) % 360;
            } else {
                rotation = info.orientation % 360;
            }

            parameters.setRotation(rotation);
            openedCamera.setParameters(parameters);
        }
        return openedCamera; // returns null if camera is unavailable
    }

    /**
     * Builds and prepares a MediaRecorder on the current camera with a new timestamped MP4 path,
     * and returns false when there is no camera or prepare fails. The setter order follows
     * MediaRecorder's state rules: sources before the profile, which sets the output format, then
     * the output file and preview surface before prepare. This method only prepares;
     * captureListener calls recorder.start later.
     */
    private boolean startRecording() {
        // No camera when reopening it on resume or switch failed: nothing to record with.
        if (camera == null) {
            return false;
        }
        // initialize video camera
        boolean prepared = true;
        recorder = new MediaRecorder();

        // Step 1: Unlock and set camera to MediaRecorder
        camera.unlock();
        recorder.setCamera(camera);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        recorder.setOrientationHint(info.orientation);

        // Step 2: Set sources
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set a CamcorderProfile
        recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));

        // Set here as well, so that a failed stop or a cancel deletes this video file and not an
        // earlier photo.
        outputPath = ThemeFileManager.getInstance().customThemeFolderPath() + File.separator + System.currentTimeMillis() + "capture.mp4";

        // Step 4: Set output file
        recorder.setOutputFile(outputPath);

        // Step 5: Set the preview output
        recorder.setPreviewDisplay(preview.getHolder().getSurface());

        // Step 6: Prepare configured MediaRecorder
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            Logger.d("VideoCaptureActivity", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            prepared = false;
        } catch (IOException e) {
            Logger.d("VideoCaptureActivity", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            prepared = false;
        }
        return prepared;
    }

    /**
     * A CustomThemePickedEvent closes this screen; registration happens only when a camera opened.
     */
    public void onEventMainThread(CustomThemePickedEvent action) {
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }


    }
}
