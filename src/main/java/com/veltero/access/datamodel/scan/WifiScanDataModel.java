package com.veltero.access.datamodel.scan;

import com.veltero.core.WifiAccessPoint;
import com.veltero.core.data.DataModel;

import java.util.List;

public interface WifiScanDataModel extends DataModel<WifiScanDataModelCallback> {

    public static final String SCAN_ACTION = "com.veltero.access.SCAN_ACTION";

    public static final String EXTRA_RESULT_SCAN_ACTION = "com.veltero.access.SCAN_ACTION.EXTRA_RESULT";

    public static enum WifiScanStatus {

        UNKNOWN(0),
        IDLE(1),
        SCANNING(2),
        ;

        private final int value;

        WifiScanStatus(int val) { this.value = val; }

        public int getValue() { return value; }
    }

    /**
     * Start a wifi scan.
     * Without calling this method all other methods in this interface are meaningless.
     */
    public void scan();

    /**
     * Returns scan status
     */
    public WifiScanStatus getStatus();

    /**
     * Returns list of Wifi Scan Results
     */
    public List<WifiAccessPoint> getResults();

    /**
     * Returns the error code if scan failed to start or store results
     * @return WifiScanResultErrorCode object
     */
    public WifiScanResultErrorCode getErrorCode();

}
