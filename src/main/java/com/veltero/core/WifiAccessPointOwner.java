/*
 * Parse record describing a business or venue that owns Wi-Fi access points: name, contact
 * details, location, logo, offer count, type codes and a delete flag. Field names live in the
 * public key constants, so code that builds queries can use the same strings the accessors read
 * and write. getOffersLink turns the record's objectId into an offers URL, and toString gives a
 * short name-and-address label.
 */
package com.veltero.core;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

@ParseClassName("WifiAccessPointOwner")
public class WifiAccessPointOwner extends ParseObject {
	// Data Keys
	public static final String UPDATED_AT_KEY = "updatedAt";
	public static final String CREATED_AT_KEY = "createdAt";
	public static final String NUM_OF_OFFERS_KEY = "numOfOffers";
	public static final String LOGO_KEY = "logo";
	public static final String OBJECT_ID_KEY = "objectId";
	public static final String NAME_KEY = "name";
	public static final String LAT_LNG_KEY = "latlng";
	public static final String LATITUDE_KEY = "latitude";
	public static final String LONGITUDE_KEY = "longitude";
	public static final String URL_KEY = "url";
	public static final String EMAIL_KEY = "email";
	public static final String PHONE_KEY = "phone";
	public static final String ADDRESS_KEY = "address";
	public static final String TYPE_KEY = "type";
	public static final String GOOGLE_PLACE_ID_KEY = "googlePlaceId";
	public static final String IS_DELETED_KEY = "isDeleted";
	public static final String INSTANCE_CREATED_ON_CLIENT_KEY = "instanceCreatedOnClient";

	// region Getters Setters
	public String getGooglePlaceId() {
		return getString(GOOGLE_PLACE_ID_KEY);
	}

	public void setGooglePlaceId(String googlePlaceId) {
		put(GOOGLE_PLACE_ID_KEY, googlePlaceId);
	}

	public ParseGeoPoint getLatLng() {
		return getParseGeoPoint(LAT_LNG_KEY);
	}

	public void setLatLng(ParseGeoPoint latLng) {
		put(LAT_LNG_KEY, latLng);
	}

	public String getPhoneNumber() {
		return getString(PHONE_KEY);
	}

	public void setPhoneNumber(String phone) {
		put(PHONE_KEY, phone);
	}

	public String getName() {
		return getString(NAME_KEY);
	}

	public void setName(String name) {
		put(NAME_KEY, name);
	}

	public String getAddress() {
		return getString(ADDRESS_KEY);
	}

	public void setAddress(String address) {
		put(ADDRESS_KEY, address);
	}

	public String getUrl() {
		return getString(URL_KEY);
	}

	public void setUrl(String url) {
		put(URL_KEY, url);
	}

	/**
	 * getList is unchecked, so the Integer element type depends on what was stored under the type
	 * key.
	 */
	public  List<Integer> getType() {
		return getList(TYPE_KEY);
	}

	public void setType(List<Integer> type) {
		put(TYPE_KEY, type);
	}

	/**
	 * Only sets a flag on the record; it does not remove the object, and isDeleted reads the flag
	 * back.
	 */
	public void setIsDeleted(boolean isDeleted) {
		put(IS_DELETED_KEY, isDeleted);
	}

	public boolean isDeleted() {
		return getBoolean(IS_DELETED_KEY);
	}

	public Date getInstanceCreatedOnClient() {
		return getDate(INSTANCE_CREATED_ON_CLIENT_KEY);
	}

	public void setInstanceCreatedOnClient(Date instanceCreatedOnClient) {
		put(INSTANCE_CREATED_ON_CLIENT_KEY, instanceCreatedOnClient);
	}

	public String getLogo() {
		return getString(LOGO_KEY);
	}

	public void setLogo(String logo) {
		put(LOGO_KEY, logo);
	}
	
	public long getNumberOfOffers() {
		return getLong(NUM_OF_OFFERS_KEY);
	}
	
	public void setNumberOfOffers(long numOfOffers) {
		put(NUM_OF_OFFERS_KEY, numOfOffers);
	}
	
	public String getEmail() {
		return getString(EMAIL_KEY);
	}

	public void setEmail(String email) {
		put(EMAIL_KEY, email);
	}
	// endregion
	
	public String getOffersLink(String offersHost, String offersSrc){
		return String.format("%1$s/offers/%2$s?src=%3$s", offersHost, this.getObjectId(), offersSrc);
	}

	@Override
	public String toString() {
		// A missing name or address shows up as the text null through string concatenation.
		return "Name: " + getName() + ", Address: " + getAddress();
	}
}
