/*
 * Singleton that turns bus events into steady torch, blink, SOS and full-brightness screen modes.
 * Each mode is a 0/1 int flag that the handlers read and write. The private setters change a flag,
 * drive the inner TorchDriver, then post a UI-thread callback to the LightListener. Most handlers
 * switch off competing modes before starting the requested one, then call refreshState, which
 * posts a ToolStatusEvent and pushes the flags to the StatusListener.
 */
package com.altetec.dialer.callsplash.colorphone.manager.flash;

import android.os.Build;

import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.event.FlagHolder;
import com.altetec.dialer.callsplash.colorphone.event.TorchReleaseEvent;
import com.altetec.dialer.callsplash.colorphone.event.ToolStatusEvent;
import com.altetec.dialer.callsplash.colorphone.manager.CallController;
import de.greenrobot.event.EventBus;

public class FlashLightController {
    private static FlashLightController instance;
    /**
     * Mode flags hold 1 for on and 0 for off, and isOn tests for exactly 1. They are volatile
     * because background handlers and UI-thread runnables both touch them.
     */
    public volatile int flashOn = 0;
    public volatile int sosOn = 0;
    public volatile int screenLightOn = 0;
    /**
     * Blink speed: 0 means a toggle opens a steady torch, and any other value makes it blink
     * instead; TorchDriver.blink copies it into FlashState.
     */
    public volatile int frequency = 0;
    private LightListener listener;
    private StatusListener statusListener;
    private TorchDriver torchDriver;
    private EventBus eventBus = EventBus.getDefault();

    /**
     * Registers on the default bus so the onEvent methods receive posts; the isRegistered check
     * avoids registering twice. The driver is built here, so the hardware choice is made once per
     * instance.
     */
    private FlashLightController() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        torchDriver = new TorchDriver();
    }

    /**
     * The runnable reads the flags when it runs, not when it is posted, so it reports the latest
     * state.
     */
    private void notifyUi() {
        if (null != this.statusListener) {
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FlashLightController.this.statusListener.updateLight(FlashLightController.this.flashOn == 1);
                    FlashLightController.this.statusListener.updateSOS(FlashLightController.this.sosOn == 1);
                }
            });
        }
    }

    /**
     * Asks the listener for full brightness (1.0f) when on or -1.0f when off; screenLightOn is
     * read inside the runnable, so a newer value set before it runs wins.
     */
    private void updateScreenLight(final int type) {
        screenLightOn = type;
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOn(screenLightOn)) {
                    if (null != listener) {
                        listener.lightOnScreen(1.0f);
                    }
                } else {
                    if (null != listener) {
                        listener.lightOnScreen(-1.0f);
                    }
                }
            }
        });
    }

    private void startBlink() {
        this.flashOn = 1;
        torchDriver.blink();
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.renderLightButton(flashOn);
                }
            }
        });
    }

    private void setFlashOn(final int flashOn) {
        this.flashOn = flashOn;
        if (isOn(this.flashOn)) {
            torchDriver.openLight();
        } else {
            torchDriver.closeLight();
        }

        // Inside the runnable flashOn is the final parameter, which shadows the field, so the
        // button shows the value passed in.
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.renderLightButton(flashOn);
                }
            }
        });
    }

    private void refreshState() {
        syncUpdateToolStatus(false);
        notifyUi();
    }

    private void setSosOn(final int sosStatus) {
        sosOn = sosStatus;
        if (isOn(sosOn)) {
            torchDriver.sendSOSMessage();
        } else {
            torchDriver.terminateSOS();
        }

        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    // The button shows on if either torch or SOS is set, e.g. flashOn 0 and sosOn
                    // 1 gives 0|1 = 1.
                    listener.renderLightButton((flashOn | sosOn) > 0 ? 1 : 0);
                    listener.renderSOSStatus(sosStatus);
                }
            }
        });
    }

    /**
     * Creates the instance lazily under the class lock; after destroy clears it, the next call
     * builds a fresh controller that registers again.
     */
    public static FlashLightController getInstance() {
        synchronized (FlashLightController.class) {
            if (null == instance) {
                instance = new FlashLightController();
            }

            return instance;
        }
    }

    public boolean isOn(int status) {
        return 1 == status;
    }

    /**
     * After this the eventBus field is null, so nothing on this object may post through it.
     */
    public void destroy() {
        this.eventBus.unregister(this);
        this.eventBus = null;
        instance = null;
    }

    /**
     * Flags are 0 or 1, so an OR above 0 means at least one mode is on.
     */
    public boolean getLightStatus() {
        return (flashOn | sosOn | screenLightOn) > 0;
    }

    /**
     * Runs on a bus background thread. When CallController reports LED flash enabled, it stores
     * the listener's speed and schedules a task that switches off every active mode; refreshState
     * runs in both cases.
     */
    public void onEventAsync(ScreenEvent screenEvent) {
        if (CallController.getInstance().isCallLedFlashEnable()) {
            frequency = null == listener ? 0 : listener.getCurrentSpeed();
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    if (isOn(flashOn)) {
                        setFlashOn(0);
                    }
                    if (isOn(sosOn)) {
                        setSosOn(0);
                    }
                    if (isOn(screenLightOn)) {
                        updateScreenLight(0);
                    }
                }
            });
        }
        refreshState();
    }

    /**
     * Clears the other modes and forces blinking at frequency 9; does nothing when LED flash is
     * disabled, and sends no refreshState.
     */
    public void onEventAsync(BlinkEvent blinkEvent) {
        if (CallController.getInstance().isCallLedFlashEnable()) {
            if (isOn(sosOn)) {
                setSosOn(0);
            }
            if (isOn(flashOn)) {
                setFlashOn(0);
            }
            if (isOn(screenLightOn)) {
                updateScreenLight(0);
            }
            frequency = 9;
            startBlink();
        }
    }

    public void onEventAsync(ToggleEvent toggleEvent) {
        // Case 0 when any light is on turns everything off; case 1 when all are off turns a light
        // on.
        switch (getLightStatus() ? 0 : 1) {
            case 0:
                if (isOn(sosOn)) {
                    setSosOn(0);
                    // The torch flag is cleared directly because terminateSOS already calls
                    // turnOffTorch.
                    flashOn = 0;
                } else {
                    setFlashOn(0);
                }
                if (isOn(screenLightOn)) {
                    updateScreenLight(0);
                }
                break;
            case 1:
                // Frequency left non-zero by SpeedEvent, BlinkEvent or ScreenEvent makes the
                // toggle blink rather than open a steady torch.
                if (frequency == 0) {
                    setFlashOn(1);
                } else {
                    startBlink();
                }
                break;
            default:
                break;
        }
        refreshState();
    }

    /**
     * Same shutdown as the other handlers but without refreshState, so no ToolStatusEvent or
     * StatusListener update follows.
     */
    public void onEventAsync(StatusEvent statusEvent) {
        if (isOn(sosOn)) {
            setSosOn(0);
        }
        if (isOn(flashOn)) {
            setFlashOn(0);
        }
        if (isOn(screenLightOn)) {
            updateScreenLight(0);
        }
    }

    public void onEventAsync(SosEvent sosEvent) {
        // Case 0 when SOS is on: stop it and, if flashOn is still 1, resume steady or blinking
        // light by frequency. Case 1 starts SOS and leaves flashOn as is.
        switch (sosOn == 1 ? 0 : 1) {
            case 0:
                setSosOn(0);
                if (isOn(flashOn)) {
                    if (frequency == 0) {
                        setFlashOn(1);
                    } else {
                        startBlink();
                    }
                }
                break;
            case 1:
                if (isOn(flashOn)) {
                    setSosOn(1);
                } else {
                    setSosOn(1);
                }
                break;
            default:
                break;
        }
        refreshState();
    }

    public void onEventAsync(ScreenLightEvent screenLightEvent) {
        // action inverts the screen-light flag: 1 switches off torch and SOS before lighting the
        // screen, 0 only turns the screen light off.
        int action = screenLightOn == 1 ? 0 : 1;
        switch (action) {
            case 0:
                break;
            case 1:
                if (isOn(flashOn)) {
                    setFlashOn(0);
                }
                if (isOn(sosOn)) {
                    setSosOn(0);
                }
                break;
            default:
                break;
        }
        updateScreenLight(action);
        refreshState();
    }

    /**
     * Restarts blinking at the new speed; it posts a ToolStatusEvent but does not notify the
     * StatusListener.
     */
    public void onEventAsync(SpeedEvent speedEvent) {
        if (isOn(sosOn)) {
            setSosOn(0);
        }
        frequency = speedEvent.speed;
        startBlink();
        syncUpdateToolStatus(true);
    }

    /**
     * Calls the toggle handler on this same thread, so a reset turns lights off if any is on, or
     * on if all are off.
     */
    public void onEventAsync(ResetEvent resetEvent) {
        onEventAsync(new ToggleEvent());
        refreshState();
    }

    /**
     * Runs on the main thread; releases the camera but leaves the mode flags as they were before
     * reporting them.
     */
    public void onEventMainThread(TorchReleaseEvent event) {
        FlashState.setSosFlag(false);
        torchDriver.release();
        refreshState();
    }

    /**
     * Order matters: FlagHolder is posted while eventBus is still set, because destroy nulls it.
     */
    public void onEventMainThread(CloseEvent closeEvent) {
        setFlashOn(0);
        eventBus.post(new FlagHolder(false));
        destroy();
    }

    public void onEventMainThread(RefreshEvent refreshEvent) {
        if (isOn(sosOn)) {
            setSosOn(0);
        }
        if (isOn(flashOn)) {
            setFlashOn(0);
        }
        if (isOn(screenLightOn)) {
            updateScreenLight(0);
        }
        refreshState();
    }

    /**
     * The argument is ignored; every call posts the same ToolStatusEvent.
     */
    public void syncUpdateToolStatus(boolean on) {
        // Uses the default bus, not the eventBus field, so it still works after destroy.
        EventBus.getDefault().post(new ToolStatusEvent());
    }

    /**
     * Marker events carry no data; the class alone selects which handler overload runs.
     */
    public static class ScreenEvent {
    }

    public static class BlinkEvent {
    }

    public static class ScreenLightEvent {
    }

    public static class SosEvent {
    }

    public static class ToggleEvent {
    }

    public static class SpeedEvent {
        public int speed;
    }

    public static class ResetEvent {
    }

    public static class RefreshEvent {
    }

    public static class StatusEvent {
    }

    public static class CloseEvent {
    }

    /**
     * Called on the UI thread: renderLightButton and renderSOSStatus get 0 or 1, lightOnScreen
     * gets 1.0f or -1.0f, and getCurrentSpeed supplies the speed on ScreenEvent.
     */
    public interface LightListener {
        void renderLightButton(int status);

        void renderSOSStatus(int status);

        void lightOnScreen(float status);

        int getCurrentSpeed();
    }

    public interface StatusListener {
        void updateLight(boolean status);

        void updateSOS(boolean status);
    }

    /**
     * Inner class, so blink reads the controller's frequency; it records each mode in FlashState
     * and schedules or cancels runnables on TaskScheduler.
     */
    public class TorchDriver {
        private FlashlightBase flashDriver;
        private final boolean enabledOnStart = true;
        private final boolean disabledOnStart = false;
        /**
         * State codes written to FlashState: 1 steady, 2 SOS, 3 blink, and off and reset both 0.
         */
        private final int stateOn = 1;
        private final int stateSos = 2;
        private final int stateBlink = 3;
        private final int stateOff = 0;
        private final int stateReset = 0;
        private final boolean debugEnabled = false;
        private final boolean autoRestart = true;
        private final String sosKey = "sos";

        /**
         * Kept as fields so the same instance can be handed to removeScheduledTask to cancel it.
         */
        private Runnable sosRunnable = new Runnable() {
            @Override
            public void run() {
                flashDriver.sendSOS(sosKey);
            }
        };
        private Runnable blinkRunnable = new Runnable() {
            @Override
            public void run() {
                flashDriver.turnOnBlinking();
            }
        };

        public TorchDriver() {
            initialize();
        }

        /**
         * Schedules the blink runnable only when FlashState reports no blink in progress, so a
         * repeated call updates the stored speed without a second runnable.
         */
        public void blink() {
            FlashState.setSosFlag(false);
            FlashState.setState(this.stateBlink);
            FlashState.setFrequency(frequency);
            if (!FlashState.getInBlink()) {
                TaskScheduler.run(this.blinkRunnable);
            }
        }

        /**
         * Clears SOS, speed and mode, cancels the blink runnable if one is running, then kills the
         * torch.
         */
        public void closeLight() {
            FlashState.setSosFlag(false);
            FlashState.setFrequency(0);
            FlashState.setState(this.stateOff);
            if (FlashState.getInBlink()) {
                TaskScheduler.removeScheduledTask(this.blinkRunnable);
            }
            this.flashDriver.killFlashlight();
        }

        /**
         * If reading the manufacturer throws, it stays empty and so fails the manufacturer match.
         */
        public void initialize() {
            String manufacturer = "";
            try {
                manufacturer = Build.MANUFACTURER.toLowerCase();
            } catch (Exception e) {
            }
            // Samsung devices on API 21 and all versions below API 21 share the same driver
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Traced: API 22 with any manufacturer takes Camera2Flashlight, while API 21 takes
                // TorchSosController only when the manufacturer matches.
                if (manufacturer.equals("samsung") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    this.flashDriver = TorchSosController.initInstance();
                } else {
                    this.flashDriver = new Camera2Flashlight();
                }
            } else {
                this.flashDriver = TorchSosController.initInstance();
            }
        }

        public void openLight() {
            FlashState.setState(this.stateOn);
            FlashState.setFrequency(0);
            this.flashDriver.turnTorch(true);
        }

        public void release() {
            this.flashDriver.releaseCam();
        }

        /**
         * Cancels a pending SOS run when the SOS flag is set, so only one SOS runnable is queued
         * before scheduling a fresh one.
         */
        public void sendSOSMessage() {
            if (FlashState.isSosFlag()) {
                TaskScheduler.removeScheduledTask(this.sosRunnable);
            }
            FlashState.setState(this.stateOff);
            FlashState.setFrequency(0);
            FlashState.setState(this.stateSos);
            TaskScheduler.run(this.sosRunnable);
        }

        /**
         * Holding the runnable's lock makes concurrent terminateSOS calls run one after another.
         */
        public void terminateSOS() {
            synchronized (sosRunnable) {
                FlashState.setSosFlag(false);
                FlashState.setState(this.stateReset);
                TaskScheduler.removeScheduledTask(this.sosRunnable);
                this.flashDriver.turnOffTorch();
            }
        }
    }
}
