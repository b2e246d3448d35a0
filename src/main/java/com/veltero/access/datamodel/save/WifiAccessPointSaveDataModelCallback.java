/*
 * Reports save outcomes: success gets an access point, and error gets the access point with its
 * exception.
 */
package com.veltero.access.datamodel.save;

import com.veltero.core.WifiAccessPoint;

public interface WifiAccessPointSaveDataModelCallback {

    public void onWifiAccessPointSaveSuccess(WifiAccessPoint originalWifiAccessPoint);

    public void onWifiAccessPointSaveError(WifiAccessPoint wifiAccessPoint, Exception error);
}
