/*
 * Parse record for one network speed measurement, holding download and upload speed in MBps
 * together with the network's SSID and BSSID, written through setters only.
 */
package com.veltero.core;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("WifiQualityLog")
public class WifiQualityLog extends ParseObject {
	
	public void setDownloadSpeedInMBps(double downloadSpeedInMBps) {
		put("downloadSpeedInMBps", downloadSpeedInMBps);
	}
	
	public void setUploadSpeedInMBps(double uploadSpeedInMBps) {
		put("uploadSpeedInMBps", uploadSpeedInMBps);
	}
	
	public void setSSID(String ssid) {
		put("ssid", ssid);
	}
	
	public void setBSSID(String bssid) {
		put("bssid", bssid);	
	}
}
