/*
 * Declares a data model that saves a WifiAccessPoint, bound through DataModel to the save callback
 * type.
 */
package com.veltero.access.datamodel.save;

import com.veltero.core.WifiAccessPoint;
import com.veltero.core.data.DataModel;

public interface WifiAccessPointSaveDataModel extends DataModel<WifiAccessPointSaveDataModelCallback> {
    public void save(WifiAccessPoint wifiAP);
}
