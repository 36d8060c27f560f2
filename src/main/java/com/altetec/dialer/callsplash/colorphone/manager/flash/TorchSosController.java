/*
 * Drives the camera flash through the legacy Camera API as a steady torch, a timed blinker or a
 * repeating Morse signal. Every mode shares one lazily opened Camera, its Parameters and the
 * torchOn flag, and polls the shared flashStatus: blinking runs until its state reads 0, and Morse
 * output runs only while it reads 2. The public entry points are synchronized, so a running blink
 * or SOS loop holds the lock and other synchronized calls wait for it to return.
 */
package com.altetec.dialer.callsplash.colorphone.manager.flash;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import com.altetec.dialer.callsplash.colorphone.log.Logger;

public class TorchSosController extends FlashlightBase {
    private static TorchSosController instance = null;
    /**
     * Null whenever no camera is held; each opening path calls Camera.open only when it is null,
     * and closeCamera and turnOff reset it.
     */
    private Camera camera = null;
    private Camera.Parameters parameters;
    /**
     * Records the last state toggleTorch set, which decides what it flips to next; callers reset
     * it to false before a cycle that must begin by lighting the flash.
     */
    boolean torchOn = false;

    private TorchSosController() {

    }

    private void closeCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMorseChar(char morseChar) {
        // A character with no entry in morseCodes sends nothing.
        String toSend = morseCodes.get(morseChar);
        if (toSend != null) {

            char lastChar = ' ';

            for (int i = 0; i < toSend.length(); i++) {
                char currChar = toSend.charAt(i);
                if (currChar == '.') {
                    if (flashStatus.getState() != 2)
                        break;
                    sendDot();
                } else if (currChar == '-') {
                    if (flashStatus.getState() != 2)
                        break;
                    sendDash();
                }
                // A dot-dash gap follows only a dash that comes after a dot and is neither first
                // nor last: ".-." pauses after index 1, while "..-" never pauses because its dash
                // is last.
                if ((i > 0) && (i < (toSend.length() - 1)) && (lastChar == '.') && (currChar == '-')) {
                    pause(dotDashGap);
                }
                lastChar = currChar;
            }

        }
    }

    private void pause(long time) {
        try {
            Thread.sleep(time);
        } catch (Exception ex) {
        }

    }

    private void sendSosLoop(String sos) {

        try {

            // The SurfaceTexture lets the preview start with no on-screen view; a camera that is
            // already open is reused as it is.
            if (camera == null) {
                camera = Camera.open();
                torchOn = false;
                parameters = camera.getParameters();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    camera.setPreviewTexture(new SurfaceTexture(1));
                }
                camera.startPreview();
            }

            flashStatus.setSosFlag(true);

            Logger.e("SOS_Flag", "SOS_Start:" + flashStatus.isSosFlag());

            // Repeats the whole string for as long as isSosFlag() stays true. Characters are
            // separated by 4 × 200 ms = 800 ms, and each full pass is followed by 5 × 200 ms =
            // 1000 ms; each wait ends early once the state is no longer 2.
            while (flashStatus.isSosFlag()) {
                for (int i = 0; i < sos.length(); i++) {

                    char morseChar = sos.charAt(i);
                    if (flashStatus.getState() != 2)
                        break;

                    sendMorseChar(morseChar);
                    if (i < (sos.length() - 1)) {

                        for (int k = 0; k < 4; k++) {
                            if (flashStatus.getState() != 2)
                                break;
                            pause(200);
                        }
                    }
                }
                for (int k = 0; k < 5; k++) {
                    if (flashStatus.getState() != 2)
                        break;
                    pause(200);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void applyTorchState(boolean isOn) {
        if (isOn) {
            if (flashStatus.getFrequency() > 0) {
                turnOnBlinking();
            } else {
                turnOnTorch(true);
            }
        } else {
            turnOffTorch();
        }
    }

    private void toggleTorch() {
        // Turning off also stops the preview and turning on restarts it, so each toggle fully
        // switches the flash.
        if (torchOn) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            torchOn = false;
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();
            torchOn = true;
        }
    }

    @SuppressLint("NewApi")
    private void blinkLoop() {

        // Blinking starts only when the camera is marked supported and the state is not 0;
        // otherwise the method returns without opening the camera.
        if (!flashStatus.isSupportCam())
            return;
        if (flashStatus.getState() == 0)
            return;

        try {

            flashStatus.setInBlink(true);
            torchOn = false;

            if (camera == null) {
                camera = Camera.open();

                parameters = camera.getParameters();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    camera.setPreviewTexture(new SurfaceTexture(1));
                }

                camera.startPreview();

            }

            while (flashStatus.getState() != 0) {

                // Frequency 0 ends blinking with the torch lit steadily: torchOn is forced false
                // so that the toggle switches the flash on.
                if (flashStatus.getFrequency() == 0) {
                    torchOn = false;
                    toggleTorch();
                    break;
                }

                toggleTorch();

                if (waitForBlink()) {

                    break;

                }

                toggleTorch();
                if (waitForBlink()) {

                    break;
                }
            }

            flashStatus.setInBlink(false);

        } catch (Exception e) {
            try {
                // Errors in this shutdown step are ignored so that closeCamera below still runs.
                if ((camera != null) && (parameters != null)) {

                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.stopPreview();
                }

            } catch (Exception e2) {
            }

            // release the camera so the next use can open it again, and let a new blink start

            closeCamera();
            flashStatus.setInBlink(false);

        }

    }

    private boolean waitForBlink() throws InterruptedException {

        // Each half-cycle sleeps 200 ms for (10 - frequency) rounds, so frequency 4 gives 6
        // rounds, 1.2 s lit and 1.2 s dark. The bound is re-read each round, so a frequency change
        // takes effect during the wait.
        for (int i = 0; i < (10 - flashStatus.getFrequency()); i++) {
            Thread.sleep(200);
            if (flashStatus.getState() == 0)
                break;
            if (flashStatus.getFrequency() == 0)
                break;
        }

        // Returning true tells blinkLoop to stop: state 0 leaves the flash as it is, while
        // frequency 0 switches it on steadily.
        if (flashStatus.getState() == 0)
            return true;

        if (flashStatus.getFrequency() == 0) {
            torchOn = false;
            toggleTorch();
            return true;
        }

        return false;

    }

    private void sendDot() {
        // Forcing torchOn false makes the first toggle light the flash; sendDash instead relies on
        // the off state left by the previous dot or dash.
        torchOn = false;
        if (flashStatus.getState() == 2) {
            toggleTorch();
            pause(dotDuration);
        }
        if (flashStatus.getState() == 2) {
            toggleTorch();
            pause(dotDuration);
        }
    }

    private void sendDash() {
        if (flashStatus.getState() == 2) {
            toggleTorch();
            pause(dashDuration);
        }
        if (flashStatus.getState() == 2) {
            toggleTorch();
            pause(dashDuration);
        }
    }

    public static TorchSosController initInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new TorchSosController();
        return instance;
    }

    @Override
    public synchronized void killFlashlight() {
        stopCamera();
    }

    @Override
    public synchronized void releaseCam() {
        releaseCamera();
    }

    public void releaseCamera() {
        // The camera is released only while the flash mode reads off, so a lit torch keeps its
        // camera.
        if (parameters != null && parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
            closeCamera();
        }

    }

    @Override
    public synchronized void sendSOS(String sos) {
        sendSosLoop(sos);
    }

    public void stopCamera() {
        closeCamera();
    }

    /**
     * Unlike closeCamera, this sets the flash mode to off before releasing, and it drops the
     * camera reference on success so the next turnOn reopens the camera.
     */
    public void turnOff() {
        try {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void turnOffTorch() {
        turnOff();
    }

    public void turnOn() {
        try {
            if (camera == null) {
                camera = Camera.open();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    SurfaceTexture s = new SurfaceTexture(1);
                    camera.setPreviewTexture(s);
                }
                parameters = camera.getParameters();
                String mode = parameters.getFlashMode();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();

            } else {

                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();

            }
            // Reached only when opening and configuring did not throw, so a working torch marks
            // the camera as supported for the check in blinkLoop.
            flashStatus.setIsSupportCam(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void turnOnBlinking() {
        blinkLoop();
    }

    public synchronized void turnOnTorch(boolean level) {
        turnOn();
    }

    @Override
    public synchronized void turnTorch(boolean isOn) {
        applyTorchState(isOn);
    }
}
