/*
 * Models a Wi-Fi access point as a Parse object stored under the class name "WifiAccessPoint".
 * Typed getters and setters read and write fields in the object's key-value store through the key
 * constants. Security flags, connection times, ratings and upload and download totals are plain
 * fields. getLastAccessed merges the creation and connection dates into one most recent timestamp,
 * and toString builds a one-line summary from the getters. Setters only change the local object;
 * persisting is done through the inherited ParseObject save methods.
 */
package com.veltero.core;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

/**
 * The annotation value must match the class name on the Parse server, and Parse must have this
 * subclass registered before fetched objects come back as this type.
 */
@ParseClassName("WifiAccessPoint")
public class WifiAccessPoint extends ParseObject {
	/**
	 * These are column names in the Parse store. Changing one points its getter and setter at a
	 * different column, so values that were already saved would no longer be read.
	 */
	public static final String SSID_KEY = "ssid";
	public static final String BSSID_KEY = "bssid";
	public static final String PASSWORD_KEY = "password";
	public static final String MAC_ADDRESS_KEY = "macAddress";
	public static final String RSSI_KEY = "rssi";
	public static final String FREQUENCY_IN_MHZ_KEY = "frequencyInMhz";
	public static final String LINK_SPEED_IN_MBPS_KEY = "linkSpeedInMbps";
	public static final String BANDWIDTH_IN_MBPS_KEY = "bandwidthInMbps";
	/**
	 * updatedAt, createdAt and objectId name Parse's built-in fields; the accessors here read
	 * creation time through getCreatedAt rather than these keys.
	 */
	public static final String UPDATED_AT_KEY = "updatedAt";
	public static final String CREATED_AT_KEY = "createdAt";
	public static final String OBJECT_ID_KEY = "objectId";
	public static final String IS_DELETED_KEY = "isDeleted";
	public static final String OWNER_KEY = "owner";
	public static final String IS_OPEN_KEY = "isOpen";
	public static final String IS_WEP_KEY = "isWEP";
	public static final String IS_WPA_KEY = "isWPA";
	public static final String IS_WPA_2_KEY = "isWPA2";
	public static final String LAST_CONNECTED_KEY = "lastConnected";
	public static final String LAST_DISCONNECTED_KEY = "lastDisconnected";
	public static final String TOTAL_CONNECTIONS_KEY = "totalConnections";
	public static final String TOTAL_RATING_COUNT_KEY = "totalRatingCount";
	public static final String TOTAL_WIFI_RATING_KEY = "totalWifiRating";
	public static final String TOTAL_BUSINESS_RATING_KEY = "totalBusinessRating";
	public static final String INSTANCE_CREATED_ON_CLIENT_KEY = "instanceCreatedOnClient";
	public static final String AD_CONFIG_KEY = "adConfig";
	public static final String UPLOAD_TOTAL_COUNT_KEY = "uploadTotalCount";
	public static final String UPLOAD_TOTAL_SPEED_IN_MBPS_KEY = "uploadTotalSpeedInMBps";
	public static final String DOWNLOAD_TOTAL_COUNT_KEY = "downloadTotalCount";
	public static final String DOWNLOAD_TOTAL_SPEED_IN_MBPS_KEY = "downloadTotalSpeedInMBps";
	public static final String UPLOADED_BY_KEY = "uploadedBy";
	public static final String USAGE_LIMIT_PER_USER_PER_DAY_IN_MB_KEY = "usageLimitPerUserPerDayInMB";

	// region Getters Setters

	public String getPassword() {
		// getString returns null when the key is missing or holds a non-String value.
		return getString(PASSWORD_KEY);
	}

	public void setPassword(String password) {
		put(PASSWORD_KEY, password);
	}

	public String getSSID() {
		return getString(SSID_KEY);
	}

	public void setSSID(String ssid) {
		put(SSID_KEY, ssid);
	}

	public String getBSSID() {
		return getString(BSSID_KEY);
	}

	public void setBSSID(String bssid) {
		put(BSSID_KEY, bssid);
	}

	public String getMacAddress() {
		return getString(MAC_ADDRESS_KEY);
	}

	public void setMacAddress(String macAddress) {
		put(MAC_ADDRESS_KEY, macAddress);
	}

	public long getRssi() {
		// getLong returns 0 for a missing value, so an unset RSSI cannot be told apart from a
		// stored 0.
		return getLong(RSSI_KEY);
	}

	public void setRssi(long rssi) {
		put(RSSI_KEY, rssi);
	}

	public long getFrequencyInMhz() {
		return getLong(FREQUENCY_IN_MHZ_KEY);
	}

	public void setFrequencyInMhz(long frequency) {
		put(FREQUENCY_IN_MHZ_KEY, frequency);
	}

	public long getLinkSpeedInMbps() {
		return getLong(LINK_SPEED_IN_MBPS_KEY);
	}

	public void setLinkSpeedInMbps(long linkSpeedInMbps) {
		put(LINK_SPEED_IN_MBPS_KEY, linkSpeedInMbps);
	}

	public double getBandwidthInMbps() {
		// getDouble also yields 0 when the field is absent.
		return getDouble(BANDWIDTH_IN_MBPS_KEY);
	}
	
	public void setBandwidthInMbps(double bandwidthInMbps) {
		put(BANDWIDTH_IN_MBPS_KEY, bandwidthInMbps);
	}

	public ParseUser getUploadedBy() {
		return getParseUser(UPLOADED_BY_KEY);
	}

	public void setUploadedBy(ParseUser user) {
		put(UPLOADED_BY_KEY, user);
	}

	public void setIsDeleted(boolean isDeleted) {
		put(IS_DELETED_KEY, isDeleted);
	}

	public boolean isDeleted() {
		// getBoolean returns false when unset, so an access point never flagged reads as not
		// deleted.
		return getBoolean(IS_DELETED_KEY);
	}

	public WifiAccessPointOwner getOwner() {
		// Returns null when no owner is set. It throws ClassCastException if the stored object is
		// not a WifiAccessPointOwner.
		return (WifiAccessPointOwner) getParseObject(OWNER_KEY);
	}

	public void setOwner(WifiAccessPointOwner owner) {
		put(OWNER_KEY, owner);
	}

	public boolean isOpen() {
		// The open, WEP, WPA and WPA2 flags are independent booleans; nothing here keeps them
		// mutually exclusive.
		return getBoolean(IS_OPEN_KEY);
	}

	public void setIsOpen(boolean isOpen) {
		put(IS_OPEN_KEY, isOpen);
	}

	public boolean isWEP() {
		return getBoolean(IS_WEP_KEY);
	}

	public void setIsWEP(boolean isWEP) {
		put(IS_WEP_KEY, isWEP);
	}

	public boolean isWPA() {
		return getBoolean(IS_WPA_KEY);
	}

	public void setIsWPA(boolean isWPA) {
		put(IS_WPA_KEY, isWPA);
	}

	public boolean isWPA2() {
		return getBoolean(IS_WPA_2_KEY);
	}

	public void setIsWPA2(boolean isWPA2) {
		put(IS_WPA_2_KEY, isWPA2);
	}

	public Date getLastConnectedAt() {
		// Returns null when unset; getLastAccessed depends on this to skip missing dates.
		return getDate(LAST_CONNECTED_KEY);
	}

	public void setLastConnectedAt(Date lastConnectedAt) {
		put(LAST_CONNECTED_KEY, lastConnectedAt);
	}

	public Date getLastDisConnectedAt() {
		return getDate(LAST_DISCONNECTED_KEY);
	}

	public void setLastDisConnectedAt(Date lastDisConnectedAt) {
		put(LAST_DISCONNECTED_KEY, lastDisConnectedAt);
	}

	public long getTotalConnectionsCount() {
		return getLong(TOTAL_CONNECTIONS_KEY);
	}

	public void setTotalConnectionsCount(long totalConnectionsCount) {
		put(TOTAL_CONNECTIONS_KEY, totalConnectionsCount);
	}
	
	public Date getInstanceCreatedOnClient() {
		// The client-side creation time; getLastAccessed prefers it over the server's createdAt.
		return getDate(INSTANCE_CREATED_ON_CLIENT_KEY);
	}
	
	public void setInstanceCreatedOnClient(Date instanceCreatedOnClient) {
		put(INSTANCE_CREATED_ON_CLIENT_KEY, instanceCreatedOnClient);
	}
	
	public String getAdConfig() {
		// The ad configuration is stored and returned as a raw string; this class does not parse
		// it.
		return getString(AD_CONFIG_KEY);
	}
	
	public void setAdConfig(String adConfig){
		put(AD_CONFIG_KEY ,adConfig);
	}
	
	public long getTotalRatingCount() {
		return getLong(TOTAL_RATING_COUNT_KEY);
	}
	
	public void setTotalRatingCount(long totalRatingCount) {
		put(TOTAL_RATING_COUNT_KEY, totalRatingCount);
	}
	
	public double getTotalWifiRating() {
		return getDouble(TOTAL_WIFI_RATING_KEY);
	}
	
	public void setTotalWifiRating(double totalWifiRating) {
		put(TOTAL_WIFI_RATING_KEY, totalWifiRating);
	}
	
	public double getTotalBusinessRating() {
		return getDouble(TOTAL_BUSINESS_RATING_KEY);
	}
	
	public void setTotalBusinessRating(double totalBusinessRating) {
		put(TOTAL_BUSINESS_RATING_KEY, totalBusinessRating);
	}

	public double getUsageLimitPerUserPerDayInMB() {
		return getDouble(USAGE_LIMIT_PER_USER_PER_DAY_IN_MB_KEY);
	}

	public void setUsageLimitPerUserPerDayInMB(double usageLimitPerUserPerDayInMB) {
		put(USAGE_LIMIT_PER_USER_PER_DAY_IN_MB_KEY, usageLimitPerUserPerDayInMB);
	}

	public long getUploadTotalCount() {
		// Upload and download each keep a count and a summed speed as separate fields; this class
		// computes no average from them.
		return getLong(UPLOAD_TOTAL_COUNT_KEY);
	}

	public void setUploadTotalCount(long uploadTotalCount) {
		put(UPLOAD_TOTAL_COUNT_KEY, uploadTotalCount);
	}

	public double getUploadTotalSpeedInMBps() {
		return getDouble(UPLOAD_TOTAL_SPEED_IN_MBPS_KEY);
	}

	public void setUploadTotalSpeedInMBps(double uploadTotalSpeedInMBps) {
		put(UPLOAD_TOTAL_SPEED_IN_MBPS_KEY, uploadTotalSpeedInMBps);
	}

	public long getDownloadTotalCount() {
		return getLong(DOWNLOAD_TOTAL_COUNT_KEY);
	}

	public void setDownloadTotalCount(long downloadTotalCount) {
		put(DOWNLOAD_TOTAL_COUNT_KEY, downloadTotalCount);
	}

	public double getDownloadTotalSpeedInMBps() {
		return getDouble(DOWNLOAD_TOTAL_SPEED_IN_MBPS_KEY);
	}

	public void setDownloadTotalSpeedInMBps(double downloadTotalSpeedInMBps) {
		put(DOWNLOAD_TOTAL_SPEED_IN_MBPS_KEY, downloadTotalSpeedInMBps);
	}

	// endregion

	// region Utility and Helpers

	public Date getLastAccessed() {
		// Starts from the client creation date, or from Parse's createdAt when that is missing,
		// then moves forward to any later connect or disconnect date. For example, with creation
		// at time 100, connection at 250 and disconnection at 200, the result is 250.
		Date lastAccessed = this.getInstanceCreatedOnClient();
		
		if (lastAccessed == null) {
			lastAccessed = getCreatedAt();
		}

		// Connection dates are only compared when a base date exists. With neither creation date,
		// null is returned even if lastConnected is set, as can happen with an object never saved.
		if (lastAccessed != null) {
			Date lastConnectedAt = this.getLastConnectedAt(); 
			
			if (lastConnectedAt != null) {
				// before() is strict, so an equal date keeps the current value.
				if (lastAccessed.before(lastConnectedAt)) {
					lastAccessed = lastConnectedAt;
				}
			}
			
			Date lastDisConnectedAt = this.getLastDisConnectedAt();
					
			if (lastDisConnectedAt != null) {
				if (lastAccessed.before(lastDisConnectedAt)) {
					lastAccessed = lastDisConnectedAt;
				}
			}
		}
		return lastAccessed;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// A null getter result is appended as the text "null" by StringBuilder.
		builder.append("SSID: ").append(this.getSSID()).append(", ");
		builder.append("BSSID: ").append(this.getBSSID()).append(", ");
		builder.append("MAC: ").append(this.getMacAddress()).append(", ");
		builder.append("RSSI: ").append(this.getRssi()).append(", ");
		builder.append("Link speed: ").append(this.getLinkSpeedInMbps())
				.append("Mbps, ");
		builder.append("Frequency: ").append(this.getFrequencyInMhz())
				.append("MHz, ");
		builder.append("Password: ").append(this.getPassword()).append(", ");
		if (this.getOwner() != null)
			builder.append("Owner: ").append(this.getOwner().toString());

		// Computed once and reused, because getLastAccessed reads up to four fields on each call.
		Date lastAccessed = this.getLastAccessed();
		if (lastAccessed != null) {
			builder.append("Last accessed: ").append(lastAccessed.toString())
					.append(" ");
		}

		builder.append("Total Connections: ").append(
				this.getTotalConnectionsCount());

		builder.append("Ad Config: ").append(
				this.getAdConfig());
		return builder.toString();
	}
	
	// endregion
}
