/*
 * Static camera check the scanner screens call before they start decoding.
 */
package com.beltetor.liverestreport.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Utility {
    /**
     * Kamera izni varsa true döner, yoksa 130 koduyla izin ister ve false döner
     */
    public static boolean checkPermissionCAMERA(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Every call made while the permission is missing issues a new request. The answer arrives
        // later in the activity's onRequestPermissionsResult with code 130, where the caller has
        // to carry on.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 130);
        return false;
    }
}
