/*
 * Wraps an Android ScanResult so it can travel in a Parcel, and sorts the network's security into
 * one of four labels. getSecurityType makes that call from the capabilities string, and the four
 * is* checks compare against its result. Parceling writes and reads only the wrapped ScanResult.
 */
package com.veltero.access.datamodel.scan;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

public class WifiScanResult implements Parcelable {
    private static final String OPEN = "OPEN";
    private static final String WEP = "WEP";
    private static final String WPA = "WPA";
    private static final String WPA2 = "WPA2";

    public static final Parcelable.Creator<WifiScanResult> CREATOR = new Parcelable.Creator<WifiScanResult>() {

        @Override
        public WifiScanResult createFromParcel(Parcel in) {
            return new WifiScanResult(in);
        }

        @Override
        public WifiScanResult[] newArray(int size) {
            return new WifiScanResult[size];
        }
    };

    private ScanResult mScanResult;

    public WifiScanResult(ScanResult scanResult) {
        mScanResult = scanResult;
    }

    /**
     * Must mirror writeToParcel, which writes only the ScanResult, so one readParcelable restores
     * the whole object.
     */
    protected WifiScanResult(Parcel in) {
        mScanResult = in.readParcelable(ScanResult.class.getClassLoader());
    }

    public ScanResult getScanResult() {
        return mScanResult;
    }

    public boolean isOpen() {
        return OPEN.equalsIgnoreCase(getSecurityType());
    }

    public boolean isWEP() {
        return WEP.equalsIgnoreCase(getSecurityType());
    }

    public boolean isWPA() {
        return WPA.equalsIgnoreCase(getSecurityType());
    }

    public boolean isWPA2() {
        return WPA2.equalsIgnoreCase(getSecurityType());
    }

    /**
     * Matching is case-insensitive and by substring, checked in the order WEP, WPA2, WPA, then
     * OPEN. WPA2 must be tested before WPA because "wpa2" contains "wpa". For example,
     * "[WPA2-PSK-CCMP][ESS]" returns WPA2, and a string with neither wep nor wpa returns OPEN.
     */
    public String getSecurityType() {
        String capabilities = mScanResult.capabilities.toLowerCase();

        if (capabilities.contains(WEP.toLowerCase())) {
            return WEP;
        } else if (capabilities.contains(WPA2.toLowerCase())) {
            return WPA2;
        } else if (capabilities.contains(WPA.toLowerCase())) {
            return WPA;
        } else {
            return OPEN;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mScanResult, flags);
    }
}
