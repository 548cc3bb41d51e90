/*
 * Formats the current time and parses it back with one pattern, creating a new SimpleDateFormat on
 * each call because an instance must not be shared between threads without locking; Locale.US
 * keeps the output independent of the device locale.
 */
package at.lineapp.lineapplib.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Times as ISO 8601 text with milliseconds and the zone offset, e.g. 2016-03-01T14:05:09.120+0100.
 */
public class ISO8601 {

	private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	private ISO8601() {
	}

	public static String now() {
		return new SimpleDateFormat(FORMAT, Locale.US).format(Calendar.getInstance().getTime());
	}

	/**
	 * Reads what now() writes.
	 */
	public static Calendar toCalendar(String iso8601) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		// Text that does not match the pattern throws ParseException; the returned Calendar is in
		// the default zone and holds the parsed instant.
		calendar.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(iso8601));
		return calendar;
	}
}
