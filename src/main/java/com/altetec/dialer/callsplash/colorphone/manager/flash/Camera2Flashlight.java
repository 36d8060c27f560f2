/*
 * Drives the torch through CameraManager on API 23 and newer, and forwards every public call to
 * the legacy driver below that. The constructor picks a camera once and records in FlashState
 * whether any camera has a flash. The public methods are synchronized, so the blocking blink and
 * SOS loops hold this object's lock while they run. They end only when another thread changes the
 * shared FlashState values, and until then a call such as turnOffTorch on this object waits.
 */
package com.altetec.dialer.callsplash.colorphone.manager.flash;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;

/**
 * Torch driver for API 21+: switches the flash with CameraManager.setTorchMode (API 23+); on API
 * 21/22 it hands every call to the Camera1 driver. Blink and SOS loops follow FlashState like
 * TorchSosController's.
 */
public class Camera2Flashlight extends FlashlightBase {
    /**
     * Set only below API 23; when it is non-null every public method delegates to it and the
     * camera fields stay null.
     */
    private FlashlightBase legacy;
    private CameraManager cameraManager;
    private String cameraId;
    /**
     * The last torch state this driver set successfully; blinking toggles from it.
     */
    private boolean torchOn = false;

    public Camera2Flashlight() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // setTorchMode does not exist below API 23, so the Camera1 driver does the work.
            legacy = TorchSosController.initInstance();
            return;
        }
        initCamera();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initCamera() {
        try {
            cameraManager = (CameraManager) ApplicationEx.getInstance().getSystemService(Context.CAMERA_SERVICE);
            String fallback = null;
            // Example: ids "0" (front, flash) and "1" (back, flash) give cameraId "1". If only "0"
            // has a flash, it becomes the fallback and then cameraId.
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics c = cameraManager.getCameraCharacteristics(id);
                Boolean hasFlash = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (hasFlash == null || !hasFlash) {
                    continue;
                }
                Integer facing = c.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
                if (fallback == null) {
                    fallback = id;
                }
            }
            if (cameraId == null) {
                cameraId = fallback;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after an exception, so a failed lookup marks the camera unsupported;
        // turnOnBlinking checks this flag.
        flashStatus.setIsSupportCam(cameraId != null);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setTorch(boolean on) {
        // Without a camera every torch call silently does nothing and torchOn keeps its old value.
        if (cameraManager == null || cameraId == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
            // torchOn is updated only after setTorchMode returns, so a failed switch leaves it as
            // it was.
            torchOn = on;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Interruption is swallowed, so interrupting the thread does not cut a loop short; the loops
     * stop only through FlashState.
     */
    private void pause(long time) {
        try {
            Thread.sleep(time);
        } catch (Exception ex) {
        }
    }

    /**
     * Waits (10 - frequency) times 200 ms. Returns true when blinking should stop, turning the
     * torch on first if the mode changed to steady.
     */
    private boolean waitForBlink() {
        // The state is checked every 200 ms. Example: frequency 7 gives 3 steps, or 600 ms per
        // phase; frequency 9 gives 200 ms.
        for (int i = 0; i < (10 - flashStatus.getFrequency()); i++) {
            pause(200);
            if (flashStatus.getState() == 0)
                break;
            if (flashStatus.getFrequency() == 0)
                break;
        }
        if (flashStatus.getState() == 0) {
            setTorch(false);
            return true;
        }
        if (flashStatus.getFrequency() == 0) {
            setTorch(true);
            return true;
        }
        return false;
    }

    private void sendSignal(long duration) {
        // In SOS mode the torch is lit for duration and then dark for the same time. Outside SOS
        // it is only switched off, with no wait.
        if (flashStatus.getState() == 2) {
            setTorch(true);
            pause(duration);
        }
        setTorch(false);
        if (flashStatus.getState() == 2) {
            pause(duration);
        }
    }

    private void sendMorseChar(char morseChar) {
        // Characters not in the table, such as spaces, send nothing.
        String toSend = morseCodes.get(morseChar);
        if (toSend == null) {
            return;
        }
        char lastChar = ' ';
        for (int i = 0; i < toSend.length(); i++) {
            if (flashStatus.getState() != 2)
                break;
            char currChar = toSend.charAt(i);
            if (currChar == '.') {
                sendSignal(dotDuration);
            } else if (currChar == '-') {
                sendSignal(dashDuration);
            }
            // The extra gap is added only when a dash follows a dot and is neither the first nor
            // the last symbol of the code.
            if ((i > 0) && (i < (toSend.length() - 1)) && (lastChar == '.') && (currChar == '-')) {
                pause(dotDashGap);
            }
            lastChar = currChar;
        }
    }

    @Override
    public synchronized void killFlashlight() {
        if (legacy != null) {
            legacy.killFlashlight();
            return;
        }
        setTorch(false);
    }

    /**
     * Torch mode holds no camera, so there is nothing to release here.
     */
    @Override
    public synchronized void releaseCam() {
        if (legacy != null) {
            legacy.releaseCam();
        }
    }

    /**
     * Blocks, holding the monitor, until the SOS flag is cleared or the state leaves 2.
     */
    @Override
    public synchronized void sendSOS(String sos) {
        if (legacy != null) {
            legacy.sendSOS(sos);
            return;
        }
        // Setting the flag here means a caller ends the loop by clearing sosFlag or by moving the
        // state away from 2.
        flashStatus.setSosFlag(true);
        while (flashStatus.isSosFlag() && flashStatus.getState() == 2) {
            // Example for "sos": each s is three 200 ms flashes with 200 ms dark after each, and
            // each o is three 600 ms flashes. There is an 800 ms pause between letters and 1000 ms
            // before the word repeats.
            for (int i = 0; i < sos.length(); i++) {
                if (flashStatus.getState() != 2)
                    break;
                sendMorseChar(sos.charAt(i));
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
        // Leaves the torch off however the loop ended.
        setTorch(false);
    }

    @Override
    public synchronized void turnOffTorch() {
        if (legacy != null) {
            legacy.turnOffTorch();
            return;
        }
        setTorch(false);
    }

    /**
     * Blocks, holding the monitor, until the state becomes 0 or the frequency becomes 0.
     */
    @Override
    public synchronized void turnOnBlinking() {
        if (legacy != null) {
            legacy.turnOnBlinking();
            return;
        }
        // An unsupported camera or state 0 returns at once without touching inBlink.
        if (!flashStatus.isSupportCam())
            return;
        if (flashStatus.getState() == 0)
            return;
        // inBlink stays true for the whole loop and is cleared in finally, so it reads false again
        // even if the loop throws.
        flashStatus.setInBlink(true);
        try {
            while (flashStatus.getState() != 0) {
                if (flashStatus.getFrequency() == 0) {
                    setTorch(true);
                    break;
                }
                // Each pass toggles twice, starting from torchOn, with waitForBlink's delay after
                // each switch.
                setTorch(!torchOn);
                // A true result means waitForBlink has already set the final torch state: off for
                // state 0, on for steady mode.
                if (waitForBlink()) {
                    break;
                }
                setTorch(!torchOn);
                if (waitForBlink()) {
                    break;
                }
            }
        } finally {
            flashStatus.setInBlink(false);
        }
    }

    @Override
    public synchronized void turnTorch(boolean isOn) {
        if (legacy != null) {
            legacy.turnTorch(isOn);
            return;
        }
        if (isOn) {
            // A positive frequency enters the blocking blink loop, so this call returns only when
            // blinking ends.
            if (flashStatus.getFrequency() > 0) {
                turnOnBlinking();
            } else {
                setTorch(true);
            }
        } else {
            setTorch(false);
        }
    }
}
