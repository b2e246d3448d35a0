/*
 * Receives status updates for a connect request, each paired with its response data.
 */
package com.veltero.access.datamodel.connect;

public interface WifiConnectDataModelCallback
{
	void onConnectStatusUpdate(WifiConnectDataModelRequest request, WifiConnectStatus status, WifiConnectDataModelResponse data);
}
