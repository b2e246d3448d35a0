/*
 * Typed lookups on a HashMap<String, Object> that fall back to a caller-supplied default. Each
 * method returns that default when the map or key is null, the key is absent, or the stored value
 * is not one of the types it accepts. The number readers convert between Double, Long and Integer.
 * The date reader passes non-empty strings to ParseDateFormat.
 */
package com.veltero.core.util;

import java.util.Date;
import java.util.HashMap;

public class HashMapUtil {

	public static boolean getBool(HashMap<String, Object> hashMap, String key, boolean defaultValue) {
		boolean val = defaultValue;
		
		if (hashMap != null && key != null) {
			if (hashMap.containsKey(key)) {
				// A key mapped to null fails every instanceof check, so it yields the default just
				// like a missing key.
				Object objVal = hashMap.get(key);
				if (objVal instanceof Boolean) {
					val = ((Boolean) objVal).booleanValue();
				}
			}
		}
		
		return val;
	}
	
	public static double getDoubleFromDoubleOrLongOrIntValue(HashMap<String, Object> hashMap, String key, double defaultValue) {
		double val = defaultValue;
		
		if (hashMap != null && key != null) {
			if (hashMap.containsKey(key)) {
				Object objVal = hashMap.get(key);
				if (objVal instanceof Double) {
					val = (Double) objVal;
				} else if (objVal instanceof Long) {
					// Widening a Long to double loses precision above 2^53, e.g. 9007199254740993
					// reads back as 9007199254740992.
					val = (Long) objVal;
				} else if (objVal instanceof  Integer) {
					val = (Integer) objVal;
				} else {
					val = defaultValue;
				}
			}
		}
		
		return val;
	}
	
	public static long getLongFromDoubleOrLongOrIntValue(HashMap<String, Object> hashMap, String key, long defaultValue) {
		long val = defaultValue;
		
		if (hashMap != null && key != null) {
			if (hashMap.containsKey(key)) {
				Object objVal = hashMap.get(key);
				if (objVal instanceof Long) {
					val = (Long) objVal;
				} else if (objVal instanceof Integer) {
					val = (Integer) objVal;
				} else if (objVal instanceof Double) {
					// The cast truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3; NaN
					// becomes 0.
					val = (long) ((Double) objVal).doubleValue();
				} else {
					val = defaultValue;
				}
			}
		}
		
		return val;
	}
	
	public static String getString(HashMap<String, Object> hashMap, String key, String defaultValue) {
		String val = defaultValue;
		
		if (hashMap != null && key != null) {
			if (hashMap.containsKey(key)) {
				Object objVal = hashMap.get(key);
				if (objVal instanceof String) {
					val = (String) objVal;
				}
			}
		}		
		
		return val;
	}
	
	public static Date getDateFromISOString(HashMap<String, Object> data, String key, Date defaultValue) {
		Date val = defaultValue;
		
		if (data != null && key != null) {
			if (data.containsKey(key)) {
				Object objVal = data.get(key);
				if (objVal instanceof String) {
					String strVal = (String) objVal;
					if (strVal.length() > 0) {
						// Whatever the parser returns replaces the default, even for a string it
						// cannot read.
						val = ParseDateFormat.getInstance().parse(strVal);
					}
					
				}
			}
		}
		
		return val;
	}
}
