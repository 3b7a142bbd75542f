package com.garlano.pdfreader.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

/**
 * Utilities for Android Permissions handling.
 */

public class PermissionHelpers {

    /**
     * Returns true when every permission is held. Returns false after a request has been sent. The
     * result then arrives through the activity's permission callback, tagged with requestCode.
     * Below Marshmallow it returns true without checking, because permissions are granted at
     * install.
     */
    public static boolean arePermissionsGranted(Activity activity, String[] permissionList, int requestCode){
        boolean arePermissionsGranted = true;

        //Check if Build >= M (Marshmallow and later request permissions at runtime)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Check every permission
            if(permissionList != null){
                boolean currentPermissionGranted;
                for(String permission : permissionList){
                    //If permission is granted
                    currentPermissionGranted = (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
                    // The loop does not stop early, so every permission is checked. An empty list
                    // stays true.
                    arePermissionsGranted &= currentPermissionGranted;
                }
                //If any permission is set to false, request permissions
                if(!arePermissionsGranted){
                    // This requests the whole list, including permissions already granted.
                    ActivityCompat.requestPermissions(activity, permissionList, requestCode);
                }
            } else {
                // A null list counts as not granted, and no request is made.
                arePermissionsGranted = false;
            }
        }

        return arePermissionsGranted;
    }
    public static boolean arePermissionsGranted(Fragment relatedFragment, String[] permissionList, int requestCode){
        boolean arePermissionsGranted = true;

        //Check if Build >= M (Marshmallow and later request permissions at runtime)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Check every permission
            if(permissionList != null){
                boolean currentPermissionGranted;
                for(String permission : permissionList){
                    //If permission is granted
                    currentPermissionGranted = (ActivityCompat.checkSelfPermission(relatedFragment.getContext(), permission) == PackageManager.PERMISSION_GRANTED);
                    arePermissionsGranted &= currentPermissionGranted;
                }
                //If any permission is set to false, request permissions
                if(!arePermissionsGranted){
                    // The request goes through the fragment, so the fragment's own callback gets
                    // the result.
                    relatedFragment.requestPermissions(permissionList, requestCode);
                }
            } else {
                arePermissionsGranted = false;
            }
        }

        return arePermissionsGranted;
    }
    /**
     * This wraps the single permission in an array and shares the same rules.
     */
    public static boolean isPermissionGranted(Fragment relatedFragment, String permission, int requestCode){
        return arePermissionsGranted(relatedFragment, new String[]{permission}, requestCode);
    }
    public static boolean isPermissionGranted(Activity activity, String permission, int requestCode){
        return arePermissionsGranted(activity, new String[]{permission}, requestCode);
    }
}
