package com.veltero.access.datamodel.scan;

public interface WifiScanDataModelCallback {

    /**
     * Gets called whenever the Wifi scan state changes either resulting in an error or completion of scan
     */
    public void onWifiScanStateUpdated();
}
