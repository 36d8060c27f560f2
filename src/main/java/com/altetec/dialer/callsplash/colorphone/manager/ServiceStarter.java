/*
 * Starts the app's three background services when they are not already running. Ids 1, 2 and 3 map
 * to LocalWorkService, KernelService and RemoteService. A service counts as running only if the
 * activity manager lists its class in a process whose name equals the package name.
 * startAllServiceIfNeed walks every id with no extras and with forceStart on.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.altetec.dialer.callsplash.colorphone.service.KernelService;
import com.altetec.dialer.callsplash.colorphone.service.LocalWorkService;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import thirdparty.daemon.RemoteService;

public class ServiceStarter {

    /**
     * Double-brace initialization builds an anonymous SparseArray subclass. Its keys are the same
     * service ids the switch below handles.
     */
    private static SparseArray<String> serviceClassNames = new SparseArray<String>() {
        {
            put(1, LocalWorkService.class.getName());
            put(2, KernelService.class.getName());
            put(3, RemoteService.class.getName());
        }
    };

    public static void startAllServiceIfNeed(Context context) {
        // Walks by index, since SparseArray offers keyAt rather than iteration.
        for (int i = 0; i < serviceClassNames.size(); i++) {
            startServiceIfNeed(context, serviceClassNames.keyAt(i), null);
        }
    }

    public static boolean startServiceIfNeed(Context context, int serviceId,
            Map<String, String> parameters) {
        return startServiceIfNeed(context, serviceId, parameters, true);
    }

    public static boolean startServiceIfNeed(Context context, int serviceId,
            Map<String, String> parameters, boolean forceStart) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry. On newer Android versions the list holds only
        // the caller's own services.
        List<RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);
        // An unknown id maps to "", which matches no class name, so it is never reported as
        // started.
        String serviceClassName = serviceClassNames.get(serviceId, "");
        boolean hasStarted = false;
        for (RunningServiceInfo info : runningServices) {
            // A service running in a process named differently from the package is not matched
            // here.
            if (info.process.equals(context.getPackageName())) {
                if (info.service.getClassName().equals(serviceClassName)) {
                    hasStarted = true;
                    break;
                }
            }
        }

        // With forceStart false this call only checks and starts nothing.
        if (!hasStarted && forceStart) {
            Intent intent = null;
            // An id outside 1 to 3 leaves intent null, so nothing starts.
            switch (serviceId) {
                case 1:
                    intent = new Intent(context, LocalWorkService.class);
                    break;
                case 2:
                    intent = new Intent(context, KernelService.class);
                    break;
                case 3:
                    intent = new Intent(context, RemoteService.class);
                    break;
            }
            if (intent != null) {
                // Each map entry becomes a string extra on the start intent.
                if (parameters != null) {
                    Set<Entry<String, String>> entries = parameters.entrySet();
                    for (Entry<String, String> entry : entries) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
                context.startService(intent);
            }
        }
        // Reports whether the service was already running, not whether a start was issued.
        // Example: a stopped service with forceStart true is started and the method returns false.
        return hasStarted;
    }
}
