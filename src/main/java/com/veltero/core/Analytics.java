/*
 * Gathers event properties from a Parse user, a Wi-Fi access point and caller-supplied entries,
 * turns them into a JSON object, logs it and forwards it to a Mixpanel client when one is
 * available. The four-argument trackEvent builds an ordered map and hands it to the HashMap
 * overload, which converts it to JSON and sends it. The three-argument overload passes a null
 * user. setUser registers the user's object id and contact identifiers with the same client so
 * that later events and profile properties share one identity. One shared instance is reached
 * through getInstance.
 */
package com.veltero.core;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
	/**
	 * Created when the class loads; the private constructor stops any other instance from being
	 * made.
	 */
	private static final Analytics mInstance = new Analytics();
	private static final String TAG = "VelteRoAnalytics";

	// Analytics event property keys,values and values are case sensitive

	private static final String ANALYTICS_EVENT_PROPERTIES_USER_ID = "UserId";
	private static final String ANALYTICS_EVENT_PROPERTIES_EMAIL = "Email";
	private static final String ANALYTICS_EVENT_PROPERTIES_FACEBOOK_ID = "FacebookId";
	private static final String ANALYTICS_EVENT_PROPERTIES_GOOGLE_ID = "GoogleId";
	private static final String ANALYTICS_EVENT_PROPERTIES_WIFI_ACCESS_POINT_SSID = "SSID";
	private static final String ANALYTICS_EVENT_PROPERTIES_WIFI_ACCESS_POINT_BSSID = "BSSID";

	private Analytics() {
	}

	public static Analytics getInstance() {
		return mInstance;
	}

	public void initialize(Context context, String mixpanelProjectId) {
		
	}

	/**
	 * Copies each map entry into the JSON object. An entry JSONObject rejects, such as a NaN or
	 * infinite double value, is logged and skipped while the remaining entries are still added.
	 */
	public void trackEvent(String eventName, HashMap<String, Object> properties) {
		JSONObject jsonProperties = new JSONObject();

		if (properties != null) {
			Set<Entry<String, Object>> set = properties.entrySet();
			Iterator<Entry<String, Object>> iterator = set.iterator();

			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();

				String key = entry.getKey();
				Object value = entry.getValue();
				try {
					jsonProperties.put(key, value);
				} catch (JSONException e) {
					Log.e(TAG, "Unable to add properties to JSONObject", e);
				}
			}
		}
		// The event is logged before the client check, so it shows in debug logs even when it is
		// not sent.
		Log.d(TAG, "Event: " + eventName + ", Properties: "
				+ jsonProperties.toString());
		// With no client the event is dropped after logging; the client is fetched again for the
		// call itself.
		if (this.getMixpanelInstance() != null) {
			this.getMixpanelInstance().track(eventName, jsonProperties);
		}
	}

	public void trackEvent(String eventName, WifiAccessPoint accessPoint,
			Map<String, Object> properties) {
		trackEvent(eventName, null, accessPoint, properties);
	}

	/**
	 * Properties are added in this order: user fields, access point fields, then caller entries.
	 * Because caller entries are put last, a caller key such as "SSID" replaces the access point's
	 * value. The LinkedHashMap can be passed to the HashMap overload because it extends HashMap.
	 */
	public void trackEvent(String eventName, ParseUser user,
			WifiAccessPoint accessPoint, Map<String, Object> properties) {

		LinkedHashMap<String, Object> eventProperties = new LinkedHashMap<String, Object>();

		if (user != null) {
			// UserId is added with no null check, unlike the email and the social ids.
			eventProperties.put(ANALYTICS_EVENT_PROPERTIES_USER_ID,
					user.getObjectId());

			if (user.getEmail() != null) {
				eventProperties.put(ANALYTICS_EVENT_PROPERTIES_EMAIL,
						user.getEmail());
			}

			// has() only shows that the key exists; getString still returns null for a value that
			// is not a String, so both checks are needed.
			if (user.has("facebookId")
					&& user.getString("facebookId") != null) {
				eventProperties.put(ANALYTICS_EVENT_PROPERTIES_FACEBOOK_ID,
						user.getString("facebookId"));
			}

			if (user.has("googleId")
					&& user.getString("googleId") != null) {
				eventProperties.put(ANALYTICS_EVENT_PROPERTIES_GOOGLE_ID,
						user.getString("googleId"));
			}
		}

		if (accessPoint != null) {
			if (accessPoint.getSSID() != null) {
				eventProperties.put(
						ANALYTICS_EVENT_PROPERTIES_WIFI_ACCESS_POINT_SSID,
						accessPoint.getSSID());
			}

			if (accessPoint.getBSSID() != null) {
				eventProperties.put(
						ANALYTICS_EVENT_PROPERTIES_WIFI_ACCESS_POINT_BSSID,
						accessPoint.getBSSID());
			}
		}

		if (properties != null) {
			Set<Entry<String, Object>> set = properties.entrySet();
			Iterator<Entry<String, Object>> iterator = set.iterator();

			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();

				String key = entry.getKey();
				Object value = entry.getValue();
				eventProperties.put(key, value);
			}
		}

		this.trackEvent(eventName, eventProperties);
	}

	/**
	 * Does nothing when the user is null or no client is available. The event identity and the
	 * people profile are both keyed by the Parse object id, which links events and profile fields
	 * for the same user.
	 */
	public void setUser(ParseUser user) {
		if (user != null && this.getMixpanelInstance() != null) {
			this.getMixpanelInstance().identify(user.getObjectId());
			this.getMixpanelInstance().getPeople().identify(user.getObjectId());

			if (user.getEmail() != null) {
				this.getMixpanelInstance().getPeople()
						.set(ANALYTICS_EVENT_PROPERTIES_EMAIL, user.getEmail());
			}

			if (user.has("facebookId")
					&& user.getString("facebookId") != null) {
				this.getMixpanelInstance()
						.getPeople()
						.set(ANALYTICS_EVENT_PROPERTIES_FACEBOOK_ID,
								user.getString("facebookId"));
			}

			if (user.has("googleId")
					&& user.getString("googleId") != null) {
				this.getMixpanelInstance().getPeople()
						.set(ANALYTICS_EVENT_PROPERTIES_GOOGLE_ID,
								user.getString("googleId"));
			}
		}
	}

	private MixpanelAPI getMixpanelInstance() {
		return null;
	}
}
