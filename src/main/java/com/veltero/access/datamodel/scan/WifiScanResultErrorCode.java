/*
 * Error codes for Wi-Fi scans, each holding a fixed integer from 0 to 4 that getValue returns.
 */
package com.veltero.access.datamodel.scan;

public enum  WifiScanResultErrorCode {
    UNKNOWN(0),
    SCAN_UNAVAILABLE(1),
    START_SCAN_FAILED(2),
    LOCATION_PERMISSION_MISSING(3),
    LOCATION_DISABLED(4);


    private final int value;

    private WifiScanResultErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
