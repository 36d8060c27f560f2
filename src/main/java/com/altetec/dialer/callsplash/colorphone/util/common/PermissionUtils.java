/*
 * Runtime permissions in two steps. requestMultiPermissions either reports success at once or
 * opens the system dialog under requestCode. The Activity must then pass its
 * onRequestPermissionsResult arguments to requestPermissionsResult with the same callback, which
 * folds the per-permission results into one outcome. openSettingActivity opens the app's system
 * details page, where the user can grant permissions by hand.
 */
package com.altetec.dialer.callsplash.colorphone.util.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome per request code.
 */
public class PermissionUtils {

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);

        void onPermissionNotGranted(int requestCode);
    }

    /**
     * Asks only for the permissions not held yet; when all are held, the callback hears at once.
     */
    public static void requestMultiPermissions(Activity activity, String[] permissions,
                                               PermissionCallback callback, int requestCode) {
        // Collects the permissions not yet held; only these are shown in the system dialog.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing, no dialog opens and no result will arrive, so the callback runs
        // synchronously here.
        if (missing.isEmpty()) {
            callback.onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    /**
     * Granted only when every permission of the request was granted.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionCallback callback) {
        // Starts true only for a non-empty result; an empty array, which Android sends when the
        // request is cancelled, counts as not granted.
        boolean granted = grantResults.length > 0;
        // No early exit is needed, because any single denial clears the flag, e.g. {GRANTED,
        // DENIED} ends as not granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onPermissionGranted(requestCode);
        } else {
            callback.onPermissionNotGranted(requestCode);
        }
    }

    public static void openSettingActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI for this app so the settings screen opens on its own details
        // page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
