/*
 * Parse record for a user's review of a Wi-Fi network, keyed by SSID and BSSID. It holds separate
 * Wi-Fi and business ratings, a comment, the reviewing user and a client-side creation time.
 */
package com.veltero.core;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName("Review")
public class Review extends ParseObject {
	public void setSSID(String ssid) {
		put("ssid", ssid);
	}
	
	public void setBSSID(String bssid) {
		put("bssid", bssid);
	}
	
	public double getWifiRating() {
		return getDouble("wifiRating");
	}
	
	/**
	 * Stores a float, and the getters read it back through getDouble.
	 */
	public void setWifiRating(float rating) {
		put("wifiRating", rating);
	}
	
	public ParseUser getUser() {
		return getParseUser("user");
	}
	
	public void setUser(ParseUser user) {
		put("user", user);
	}
	
	public Date getInstanceCreatedOnClient() {
		return getDate("instanceCreatedOnClient");
	}
	
	public void setInstanceCreatedOnClient(Date instanceCreatedOnClient) {
		put("instanceCreatedOnClient", instanceCreatedOnClient);
	}
	
	public String getFeedbackComment() {
		return getString("comment");
	}
	
	/**
	 * Stored under the key comment, not feedbackComment.
	 */
	public void setFeedbackComment(String feedbackComment) {
		put("comment", feedbackComment);
	}
	
	public double getBusinessRating() {
		return getDouble("businessRating");
	}
	
	public void setBusinessRating(float rating) {
		put("businessRating", rating);
	}

	/**
	 * Reads the same wifiRating key as getWifiRating.
	 */
	public double getAccessWifiRating() {
		return getDouble("wifiRating");
	}
}
