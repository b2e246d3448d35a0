/*
 * Reports delete outcomes: success gets the deleted access point, and error gets the requested one
 * with its exception.
 */
package com.veltero.access.datamodel.delete;

import com.veltero.core.WifiAccessPoint;

public interface WifiAccessPointDeleteDataModelCallback {

    public void onWifiAccessPointDeleteSuccess(WifiAccessPoint deletedWifiAccessPoint);

    public void onWifiAccessPointDeleteError(WifiAccessPoint wifiAccessPointToDelete, Exception error);
}
