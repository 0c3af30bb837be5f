/*
 * Keeps one pending callback in a singleton. chekPermissions stores it, filters out permissions
 * already granted, and either reports success at once or requests only the missing ones. The
 * activity must forward its onRequestPermissionsResult here, which reports success only if every
 * result was granted. A second check before the first answers replaces the stored callback.
 */
package com.soltetor.camera.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome to one callback: at once when all are
 * granted, otherwise when the activity forwards onRequestPermissionsResult.
 */
public class PermissionsUtils {

    public interface IPermissionsResult {
        void passPermissons(int requestCode);

        void forbitPermissons(int requestCode);
    }

    private static final PermissionsUtils INSTANCE = new PermissionsUtils();
    private IPermissionsResult permissionsResult;

    public static PermissionsUtils getInstance() {
        return INSTANCE;
    }

    /**
     * An empty permissions array leaves nothing missing, so passPermissons fires immediately.
     */
    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult result, int requestCode) {
        // Stored even when everything is already granted; a later forwarded result still reaches
        // this callback.
        permissionsResult = result;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.passPermissons(requestCode);
        } else {
            // Only missing permissions are requested, so grantResults cover just those.
            ActivityCompat.requestPermissions(context, missing.toArray(new String[0]), requestCode);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // Without a prior chekPermissions there is no one to tell.
        if (permissionsResult == null) {
            return;
        }
        // Empty grantResults, as when the request is interrupted, count as refused.
        boolean granted = grantResults.length > 0;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // requestCode is passed through unchecked against the one that was requested.
        if (granted) {
            permissionsResult.passPermissons(requestCode);
        } else {
            permissionsResult.forbitPermissons(requestCode);
        }
    }
}
