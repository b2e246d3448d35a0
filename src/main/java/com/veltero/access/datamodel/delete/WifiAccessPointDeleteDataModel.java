/*
 * Declares a data model that deletes a WifiAccessPoint, bound through DataModel to the delete
 * callback type.
 */
package com.veltero.access.datamodel.delete;

import com.veltero.core.WifiAccessPoint;
import com.veltero.core.data.DataModel;

public interface WifiAccessPointDeleteDataModel extends DataModel<WifiAccessPointDeleteDataModelCallback> {

    public void delete(WifiAccessPoint wifiAccessPointToDelete);
}
