/*
 * Reads profile and account fields from a Parse user who signed in through either Facebook or
 * Google, exposed through an eager singleton. Profile getters check isFacebookProfileSet first and
 * isGoogleProfileSet second, so Facebook data wins when both ids are present. When neither id is
 * present, including for a null user, they return an empty string.
 */
package com.veltero.core.util;

import com.parse.ParseUser;
import com.veltero.core.AccountPlan;

public class UserUtil {
	private static UserUtil mInstance = new UserUtil();

	private UserUtil() {

	}

	public static UserUtil getInstance() {
		return mInstance;
	}

	public String getName(ParseUser user) {
		String name = "";
		if (isFacebookProfileSet(user)) {
			name = user.getString("facebookName");
		} else if (isGoogleProfileSet(user)) {
			name = user.getString("googleName");
		}
		return name;
	}
	
	public String getGender(ParseUser user) {
		String gender = "";
		if (isFacebookProfileSet(user)) {
			gender = user.getString("facebookGender");
		} else if (isGoogleProfileSet(user)) {
			gender = user.getString("googleGender");
		}
		return gender;
	}
	
	/**
	 * For Facebook, builds a picture URL from facebookId with the requested pixel size. For
	 * Google, returns the stored googlePicture as is and ignores the size.
	 */
	public String getProfilePicture(ParseUser user, int widthInPx, int heightInPx) {
		String profilePictureUrl = "";
		if (isFacebookProfileSet(user)) {
			profilePictureUrl = "http://graph.facebook.com/" 
					+ user.getString("facebookId") 
					+ "/picture?type=large&width=" 
					+ widthInPx + "&height=" + heightInPx;
		} else if (isGoogleProfileSet(user)) {
			profilePictureUrl = user.getString("googlePicture");
		}
		return profilePictureUrl;
	}

	public String getGoogleProfileLink(ParseUser user) {
		String profileLink = "";
		if (isGoogleProfileSet(user)) {
				profileLink = user.getString("googleProfileLink");
		} 
		return profileLink;
	}
	
	public String getFacebookProfileLink(ParseUser user) {
		String profileLink = "";
		if (isFacebookProfileSet(user)) {
			// Form a facebook profile link based on the facebook ID.
			profileLink = "https://www.facebook.com/" + user.getString("facebookId");
		} 
		return profileLink;
	}
	
	public boolean isFacebookProfileSet(ParseUser user) {
		// A key that exists but holds null counts as unset.
		boolean faceBookProfileSet = user != null && user.has("facebookId")
				&& user.getString("facebookId") != null;
		return faceBookProfileSet;
	}

	public boolean isGoogleProfileSet(ParseUser user) {
		boolean googleProfileSet = user != null && user.has("googleId")
				&& user.getString("googleId") != null;
		return googleProfileSet;
	}
	
	public boolean isMale(ParseUser user) {
		// The match ignores case, so Male or MALE pass; an empty or null gender gives false.
		return "male".equalsIgnoreCase(getGender(user));
	}
	
	public boolean isFemale(ParseUser user) {
		return "female".equalsIgnoreCase(getGender(user));
	}

	public boolean isFreePlan(ParseUser user) {
		boolean isFreePlan = user != null
				&& user.getInt("accountPlan") == AccountPlan.FREE.getValue();
		return isFreePlan;
	}

	public String getLicenseKey(ParseUser user){
		
		if(user != null){
			return user.getString("licenseKey");
		}
		return null;
		
	}
	
	public boolean isPremiumPlan(ParseUser user) {
		// True only for the three premium tiers; a null user, the free plan or any other plan
		// value gives false.
		boolean isPremiumPlan = user != null
				&& (user.getInt("accountPlan") == AccountPlan.PREMIUM_TIER_1.getValue()
						|| user.getInt("accountPlan") == AccountPlan.PREMIUM_TIER_2
								.getValue() || user.getInt("accountPlan") == AccountPlan.PREMIUM_TIER_3
						.getValue());
		return isPremiumPlan;
	}
}
