/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Play services count as available when their app is installed on the device. */
public class GoogleApiAvailability {
    static final String PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Only whether the package is installed is checked, where the library also reports an
            // outdated, disabled or invalid install with codes of its own.
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int errorCode) {
        // Only a missing app counts as resolvable here, while the library also accepts an outdated
        // or disabled one.
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage("This app needs Google Play services (error " + errorCode + ").");
        if (isUserResolvableError(errorCode)) {
            builder.setPositiveButton("Get Google Play services", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivityForResult(installIntent(), requestCode);
                }
            });
        }
        return builder.create();
    }

    /** The install page for a missing app, or null when the error can't be resolved */
    public PendingIntent getErrorResolutionPendingIntent(Context context, int errorCode, int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        return PendingIntent.getActivity(context, requestCode, installIntent(), PendingIntent.FLAG_IMMUTABLE);
    }

    private static Intent installIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
    }
}
