/*
 * Declares a data model, typed by its connect callback, that accepts Wi-Fi connect requests.
 */
package com.veltero.access.datamodel.connect;

import com.veltero.core.data.DataModel;

public interface WifiConnectDataModel extends DataModel<WifiConnectDataModelCallback>
{
	void connect(WifiConnectDataModelRequest request);
}
