/*
 * Static helpers shared across the app: thread and OS checks, location permission and mode, typed
 * SharedPreferences reads and writes, and formatting of names, numbers, clock times and durations.
 * Each preference helper opens the named file through the application context in private mode.
 * Writes go through apply, except storeDate, which commits synchronously and splits a date into a
 * millisecond value and a zone id under two derived keys that getDate reads back.
 * formatLongToDisplayString uses the sorted suffix map built in the static block to pick the
 * largest power of a thousand not above the value.
 */
package com.veltero.core.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.veltero.core.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class Utils {
	/**
	 * Twelve serves both as the boundary between AM and PM and as the hour shown for midnight and
	 * noon.
	 */
	public static final int TIME_FOR_TWELVE_HOURS_IN_TWENTY_FOUR_HOUR_FORMAT = 12;
	
	/**
	 * Keys are powers of a thousand mapped to suffixes; TreeMap ordering lets floorEntry find the
	 * unit for any value of 1000 or more.
	 */
	private static final NavigableMap<Long, String> mNumberTruncationSuffixMap = new TreeMap<Long, String>();
	static {
		mNumberTruncationSuffixMap.put(1000L, "k");
		mNumberTruncationSuffixMap.put(1000000L, "M");
		mNumberTruncationSuffixMap.put(1000000000L, "G");
		mNumberTruncationSuffixMap.put(1000000000000L, "T");
		mNumberTruncationSuffixMap.put(1000000000000000L, "P");
		mNumberTruncationSuffixMap.put(1000000000000000000L, "E");
	}
	
	public static boolean isMainThread() {
		// A thread with no looper gets null from myLooper and so reports false.
		return (Looper.myLooper() == Looper.getMainLooper());
	}
	
	public static boolean isOSM() {
		// True on API level 23 and later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	
	public static boolean hasLocationPermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
	
	public static boolean isLocationEnabled(Context context) {
		int locationMode = Settings.Secure.LOCATION_MODE_OFF;
		String locationProviders;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// From KitKat the mode setting is read directly, falling back to off when it is
			// absent.
			locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
					Settings.Secure.LOCATION_MODE_OFF);
		} else {
			locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			// Derive the location mode from the allowed providers
			if (TextUtils.isEmpty(locationProviders)) {
				locationMode = Settings.Secure.LOCATION_MODE_OFF;
			} else if (locationProviders.contains("gps") && locationProviders.contains("network")) {
				locationMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
			} else if (locationProviders.contains("gps")) {
				locationMode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
			} else if (locationProviders.contains("network")) {
				locationMode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
			}
		}

		// Any mode other than off, including battery saving, counts as enabled.
		return locationMode != Settings.Secure.LOCATION_MODE_OFF;
	}
	
	/**
	 * Brings up the home screen of the device. Will not actually cause the app to exit.
	 */
	public static void exitApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Starting an activity from a context that is not an Activity requires the new-task flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static boolean keyExists(Context pContext, String pPrefsName, String pKey) {
		SharedPreferences settings = pContext.getApplicationContext().getSharedPreferences(pPrefsName, Context.MODE_PRIVATE);
		return settings.contains(pKey);
	}
	
	public static boolean readBoolean(Context pContext, String pPrefsName, String pKey, boolean pDefValue) {
		SharedPreferences settings = pContext.getApplicationContext().getSharedPreferences(pPrefsName, Context.MODE_PRIVATE);
		return settings.getBoolean(pKey, pDefValue);
	}
	
	public static void storeBoolean(Context pContext, String pPrefsName, String pKey, boolean pValue) {
		SharedPreferences settings = pContext.getApplicationContext().getSharedPreferences(pPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(pKey, pValue);
		// apply queues the disk write asynchronously, while the new value is visible to reads at
		// once.
		editor.apply();
	}
	
	public static void storeInt(Context pContext, String pPrefsName, String pKey, int pValue) {
		SharedPreferences settings = pContext.getApplicationContext().getSharedPreferences(pPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(pKey, pValue);
		editor.apply();
	}
	
	public static int readInt(Context pContext, String pPrefsName, String pKey, int pDefValue) {
		SharedPreferences settings = pContext.getApplicationContext().getSharedPreferences(pPrefsName, Context.MODE_PRIVATE);
		return settings.getInt(pKey, pDefValue);
	}
	
	public static void storeString(Context pContext, String pPrefsName, String pKey, String pValue) {
		SharedPreferences settings = pContext.getApplicationContext().getSharedPreferences(pPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pKey, pValue);
		editor.apply();
	}
	
	public static String readString(Context pContext, String pPrefsName, String pKey, String pDefValue) {
		SharedPreferences settings = pContext.getApplicationContext().getSharedPreferences(pPrefsName, Context.MODE_PRIVATE);
		return settings.getString(pKey, pDefValue);
	}
	
	public static void storeStringSet(Context pContext, String pPrefsName, String pKey, Set<String> pValue) {
		SharedPreferences settings = pContext.getApplicationContext().getSharedPreferences(pPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putStringSet(pKey, pValue);
		editor.apply();
	}
	
	public static Set<String> readStringSet(Context pContext, String pPrefsName, String pKey) {
		SharedPreferences settings = pContext.getApplicationContext().getSharedPreferences(pPrefsName, Context.MODE_PRIVATE);
		// Returns null rather than an empty set when the key is absent.
		return settings.getStringSet(pKey, null);
	}
	
	public static void clearKey(Context pContext, String pPrefsName, String pKey) {
		SharedPreferences settings = pContext.getApplicationContext().getSharedPreferences(pPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(pKey);
		editor.apply();
	}
	
	/*Returns input string in title case*/
	public static String toDisplayCase(String s) {
		final String ACTIONABLE_DELIMITERS = " '-/"; // these cause the character following to be capitalized
		StringBuilder sb = new StringBuilder();
		boolean capNext = true;      
		// A null s throws here. For example, o'neil-smith jr becomes O'Neil-Smith Jr, because a
		// space, apostrophe, hyphen or slash raises the next character and every other character
		// is lowered.
		for (char c : s.toCharArray()) {
		    c = (capNext)
		                    ? Character.toUpperCase(c)
		                    : Character.toLowerCase(c);
		    sb.append(c);         
		    capNext = (ACTIONABLE_DELIMITERS.indexOf((int) c) >= 0); // explicit cast not needed
		}
		return sb.toString();
	}

	public static long readLong(Context pContext, String pPrefsName, String pKey, long pDefValue) {
		SharedPreferences settings = pContext.getApplicationContext().getSharedPreferences(pPrefsName, Context.MODE_PRIVATE);
		return settings.getLong(pKey, pDefValue);
	}
	
	public static double roundToDoubleDigits(double pData) {
		// Scales by 100, rounds half up to a long and scales back: 3.14159 becomes 314.159, rounds
		// to 314 and gives 3.14.
		return Math.round(pData * 100)/(double)100;
	}
	
	public static Date getDate(Context pContext, String pPrefsName, String pKey, Date pDefValue) {
		SharedPreferences settings = pContext.getApplicationContext().getSharedPreferences(pPrefsName, Context.MODE_PRIVATE);
		// Both keys written by storeDate must be present; otherwise the default is returned, which
		// is how tryClearCache detects a first run.
		if(settings.contains(pKey + "_value") && settings.contains(pKey + "_zone")) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(settings.getLong(pKey + "_value", 0));
			// The zone only affects calendar fields; getTime returns the same instant as the
			// stored milliseconds.
			calendar.setTimeZone(TimeZone.getTimeZone(settings.getString(pKey + "_zone", TimeZone.getDefault().getID())));
			return calendar.getTime();
		} else {
			return pDefValue;
		}
	}
	
	public static void storeDate(Context pContext, String pPrefsName, String pKey, Date pDate, TimeZone pTimeZone) {
		SharedPreferences settings = pContext.getApplicationContext().getSharedPreferences(pPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(pKey + "_value", pDate.getTime());
		editor.putString(pKey + "_zone", pTimeZone.getID());
		// commit writes synchronously, so the date is on disk before this returns.
		editor.commit();
	}
	
	public static int dpToPx(int dp, Context context) {
	    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    // Rounded to the nearest pixel, e.g. 200 dp at density 1.5 gives 300.
	    return Math.round(dp * displayMetrics.density);
	}

	public static String formatLongToDisplayString(long value) {
		// Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
		if (value == Long.MIN_VALUE) 
			return formatLongToDisplayString(Long.MIN_VALUE + 1);
		
		// A negative value is formatted as its magnitude with a leading minus, e.g. -1500 gives
		// -1.5k.
		if (value < 0) return "-" + formatLongToDisplayString(-value);
		
		if (value < 1000) 
			return Long.toString(value); //deal with easy case
	
		Map.Entry<Long, String> e = mNumberTruncationSuffixMap.floorEntry(value);
		Long divideBy = e.getKey();
		String suffix = e.getValue();
		
		// Dividing by a tenth of the unit keeps one extra digit: 1500 with unit 1000 gives 15, and
		// 123456 gives 1234.
		long truncated = value / (divideBy / 10); //the number part of the output times 10
		// A decimal appears only below ten units and only when the tenths digit is nonzero: 15
		// gives 1.5k, 20 gives 2k because 2.0 equals 2, and 1234 is too large and gives 123k.
		boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
		
		String finalStr;
		
		if (hasDecimal) {
			finalStr = (truncated / 10d) + suffix;
		} else {
			finalStr = (truncated / 10) + suffix;
		}
		
		return finalStr;
	}
	
	public static String getTimeInADay(Context context, Date date){
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		
		// The new calendar uses the default time zone to split the date into a 24-hour hour and a
		// minute.
		int hoursInInt = calendar.get(Calendar.HOUR_OF_DAY);
		String timeFormatInAMorPM;
		int minutesInInt = calendar.get(Calendar.MINUTE);
		
		if(hoursInInt >= TIME_FOR_TWELVE_HOURS_IN_TWENTY_FOUR_HOUR_FORMAT){
			timeFormatInAMorPM = context.getResources().getString(R.string.utils_return_time_string_for_a_day_pm);
			// Hour 12 stays 12 PM, and 13 to 23 become 1 to 11.
			if(hoursInInt != TIME_FOR_TWELVE_HOURS_IN_TWENTY_FOUR_HOUR_FORMAT){
				hoursInInt = hoursInInt - TIME_FOR_TWELVE_HOURS_IN_TWENTY_FOUR_HOUR_FORMAT;
			}
		} else{
			timeFormatInAMorPM = context.getResources().getString(R.string.utils_return_time_string_for_a_day_am);
			// Hour 0 is shown as 12 AM.
			if(hoursInInt == 0){
				hoursInInt = TIME_FOR_TWELVE_HOURS_IN_TWENTY_FOUR_HOUR_FORMAT;
			}
		}
		
		// The resource receives the hour unpadded, the minutes padded to two digits and the AM or
		// PM text, so 13:05 gives 1, 05 and the PM string.
		String timeString = String.format(context.getResources().getString(R.string.utils_return_time_string_for_a_day), String.valueOf(hoursInInt), String.format("%02d", minutesInInt), timeFormatInAMorPM);
		return timeString;
	}
	
	public static String getDisplayFormatForTime(Context context, long durationInMilliSeconds){
		long timeInHrs = TimeUnit.MILLISECONDS.toHours(durationInMilliSeconds);
		// Minutes and seconds are remainders after whole hours and whole minutes are removed:
		// 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds.
		long timeInMins = TimeUnit.MILLISECONDS.toMinutes(durationInMilliSeconds) - 
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationInMilliSeconds));
		long timeInSecs = TimeUnit.MILLISECONDS.toSeconds(durationInMilliSeconds) - 
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationInMilliSeconds));

		String formattedString;

		// The first nonzero unit picks the format: hours with minutes, else minutes with seconds,
		// else seconds alone. So 3,725,000 ms drops its 5 seconds, 65,000 ms shows 1 minute 5
		// seconds, and 5,000 ms shows only seconds.
		if(timeInHrs != 0){
			formattedString = String.format(context.getResources().getString(R.string.time_in_hr_and_min), 
					timeInHrs, timeInMins);
		} else if(timeInMins != 0){
			formattedString = String.format(context.getResources().getString(R.string.time_in_min_and_sec), 
					timeInMins, timeInSecs);
		} else {
			formattedString = String.format(context.getResources().getString(R.string.time_in_sec), 
					timeInSecs);
		}
		
		return formattedString;

	}
}
