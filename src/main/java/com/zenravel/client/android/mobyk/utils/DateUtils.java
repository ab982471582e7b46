/*
 * Reformats a server date string into another pattern, and falls back to the input whenever it
 * cannot be parsed.
 */
package com.zenravel.client.android.mobyk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formatting of the dates of the mobyts ("yyyy-MM-dd HH:mm:ss")
 */
public class DateUtils {

	/** Format of the dates sent by the server */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * @param	date	a date as "yyyy-MM-dd HH:mm:ss"
	 * @param	format	a SimpleDateFormat pattern, e.g. "dd/MM/yyyy"
	 * @return	the date in the format, or the string unchanged when it is not such a date
	 */
	public static String getDateStringWithFormat(String date, String format) {
		if (date == null || format == null) {
			return date;
		}
		try {
			// Parsing uses Locale.US so the server format reads the same on any device, while
			// output uses the device locale. Example: "2013-04-05 14:30:00" with "dd/MM/yyyy"
			// gives "05/04/2013".
			return new SimpleDateFormat(format, Locale.getDefault()).format(
					new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(date));
		} catch (ParseException e) {
			return date;
		} catch (IllegalArgumentException e) {
			// A malformed pattern makes the SimpleDateFormat constructor throw this exception; the
			// raw date is returned.
			return date;
		}
	}
}
