package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Google Play services' availability check (see stubs/ in README): Play services are
 * there when their package is installed on the device.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Checks only that the package is installed, unlike Play services, which also checks its
     * version and state, so only SUCCESS or SERVICE_MISSING come back.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        }
        catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int errorCode) {
        return ConnectionResult.SERVICE_MISSING == errorCode;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are missing on this device.")
                .create();
    }

    /**
     * @return the licence notice of Play services, or null when they are not installed.
     */
    public String getOpenSourceSoftwareLicenseInfo(Context context) {
        if (ConnectionResult.SUCCESS != isGooglePlayServicesAvailable(context)) {
            return null;
        }
        return "Google Play services (stand-in): no third-party software, no licence notices.";
    }
}
