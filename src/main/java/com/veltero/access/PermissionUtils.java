/*
 * Requests one runtime permission at a time through ActivityCompat. The outcome arrives in the
 * activity's onRequestPermissionsResult under the same requestId, and isPermissionGranted picks
 * that permission's result out of the arrays passed there.
 */
package com.veltero.access;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

public class PermissionUtils {

    /**
     * Asks for the permission. When the user turned it down before, a rationale comes first;
     * refusing it there finishes the activity when finishActivity is set.
     */
    public static void requestPermission(final Activity activity, final int requestId,
                                         final String permission, final boolean finishActivity) {
        // True only after an earlier refusal without "don't ask again", so the first request and a
        // permanently refused one both go straight to the system dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.permission_rationale_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finishActivity) {
                                activity.finish();
                            }
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
        }
    }

    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults, String permission) {
        // The loop stops at the shorter array, so mismatched lengths never index out of range; a
        // permission not in the arrays, or the empty arrays of a cancelled request, gives false.
        for (int i = 0; i < grantPermissions.length && i < grantResults.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
