/*
 * A Notification that also carries a list of Wi-Fi access points; the setter keeps the caller's
 * list by reference.
 */
package com.veltero.core;

import java.util.List;

public class HotspotNotification extends Notification {

	private List<WifiAccessPoint> mWifiAccessPoints;

	public List<WifiAccessPoint> getWifiAccessPoints() {
		return mWifiAccessPoints;
	}

	public void setWifiAccessPoints(List<WifiAccessPoint> wifiAccessPoints) {
		mWifiAccessPoints = wifiAccessPoints;
	}
}
