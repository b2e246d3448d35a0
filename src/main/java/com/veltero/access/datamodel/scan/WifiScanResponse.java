/*
 * A parcelable carrier for one scan outcome, holding the filtered scan results and an error code,
 * read from the extra of the scan broadcast. The public constructor wraps raw ScanResult entries
 * and drops unusable ones. The Parcel constructor and writeToParcel round-trip the list followed
 * by the code's int value.
 */
package com.veltero.access.datamodel.scan;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WifiScanResponse implements Parcelable {

    private List<WifiScanResult> mScanResults = new ArrayList<>();

    private WifiScanResultErrorCode mErrorCode;

    protected WifiScanResponse(Parcel in) {
        mScanResults = in.createTypedArrayList(WifiScanResult.CREATOR);
        int errorCode = in.readInt();

        // Any int that matches none of the four listed codes decodes to UNKNOWN.
        mErrorCode = WifiScanResultErrorCode.UNKNOWN;

        if(errorCode == WifiScanResultErrorCode.SCAN_UNAVAILABLE.getValue()) {
            mErrorCode = WifiScanResultErrorCode.SCAN_UNAVAILABLE;
        } else if(errorCode == WifiScanResultErrorCode.START_SCAN_FAILED.getValue()) {
            mErrorCode = WifiScanResultErrorCode.START_SCAN_FAILED;
        } else if(errorCode == WifiScanResultErrorCode.LOCATION_PERMISSION_MISSING.getValue()) {
            mErrorCode = WifiScanResultErrorCode.LOCATION_PERMISSION_MISSING;
        } else if(errorCode == WifiScanResultErrorCode.LOCATION_DISABLED.getValue()) {
            mErrorCode = WifiScanResultErrorCode.LOCATION_DISABLED;
        }
    }

    public static final Creator<WifiScanResponse> CREATOR = new Creator<WifiScanResponse>() {
        @Override
        public WifiScanResponse createFromParcel(Parcel in) {
            return new WifiScanResponse(in);
        }

        @Override
        public WifiScanResponse[] newArray(int size) {
            return new WifiScanResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written before the int, matching the order in which the Parcel constructor
        // reads them back.
        dest.writeTypedList(mScanResults);
        // Writing needs a non-null error code, because its int value is read here.
        dest.writeInt(mErrorCode.getValue());
    }

    public WifiScanResponse(List<ScanResult> results, WifiScanResultErrorCode errorCode) {
        mScanResults = new ArrayList<>();

        if(results != null) {

            for (int i = 0; i < results.size(); i++) {
                ScanResult scanResult = results.get(i);

                if(scanResult != null) {
                    // Null entries and entries with a null or empty SSID or BSSID are skipped. For
                    // example, a hidden network reporting an empty SSID is dropped, so it never
                    // reaches the SSID and BSSID lookup.
                    if (scanResult.SSID != null && scanResult.SSID.length() > 0 && scanResult.BSSID != null && scanResult.BSSID.length() > 0) {
                        mScanResults.add(new WifiScanResult(scanResult));
                    }
                }
            }
        }
        mErrorCode = errorCode;
    }

    public WifiScanResultErrorCode getErrorCode() {
        return mErrorCode;
    }

    public List<WifiScanResult> getScanResults() {
        return mScanResults;
    }
}
