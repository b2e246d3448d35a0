package com.veltero.core.util;

import com.veltero.core.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Reads the ISO-8601 dates (UTC, with milliseconds) that the Parse backend sends.
 */
public class ParseDateFormat {
	private static final String TAG = "ParseDateFormat";
	private static final ParseDateFormat mInstance = new ParseDateFormat();

	private final DateFormat mDateFormat;

	private ParseDateFormat() {
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		mDateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
	}

	public static ParseDateFormat getInstance() {
		return mInstance;
	}

	/* Returns null when the string is not such a date */
	public synchronized Date parse(String dateString) {
		try {
			return mDateFormat.parse(dateString);
		} catch (ParseException e) {
			Log.e(TAG, "could not parse date: " + dateString, e);
			return null;
		}
	}
}
