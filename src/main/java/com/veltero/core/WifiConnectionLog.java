/*
 * Parse record logging a Wi-Fi connection event: the user, network SSID and BSSID, a session id,
 * an int state, data used, an unblock flag and the client-side creation time. It has setters only,
 * and toString reads back the network fields and state for logging.
 */
package com.veltero.core;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName("WifiConnectionLog")
public class WifiConnectionLog extends ParseObject {

	private static final String TAG = "WifiConnectionLog";

	public WifiConnectionLog() {
	}

	public void setUser(ParseUser user) {
		put("user", user);
	}
	
	public void setSSID(String SSID) {
		put("ssid", SSID);
	}

	public void setSessionId(String sessionId) {
		put("sessionId", sessionId);
	}

	public void setBSSID(String BSSID) {
		put("bssid", BSSID);
	}

	public void setState(int state) {
		put("state", state);
	}

	public void setInstanceCreatedOnClient(Date instanceCreatedOnClient) {
		put("instanceCreatedOnClient", instanceCreatedOnClient);
	}

	/**
	 * Stored under dataUsedInMB, so callers pass the amount in megabytes.
	 */
	public void setDataUsed(double dataUsed) {
		put("dataUsedInMB", dataUsed);
	}
	
	public void setUnblock(boolean unblock) {
		put("unblock", unblock);
	}
	
	@Override
	public String toString() {
		return "ssid: " + this.get("ssid") + " bssid: " + this.get("bssid") + " state: " + this.get("state");
	}
}
