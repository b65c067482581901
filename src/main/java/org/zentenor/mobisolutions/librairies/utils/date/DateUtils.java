/*
 * Date helpers: diff compares calendar dates in the default zone, and getDateFromString parses
 * strictly and returns null instead of throwing.
 */
package org.zentenor.mobisolutions.librairies.utils.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers, in the device's default time zone.
 */
public class DateUtils {

	/**
	 * Whole calendar days from b to a: 0 on the same day whatever the hours, 1 from one evening to
	 * the next morning, negative when a is before b. Counts dates, not 24-hour spans, so a
	 * daylight saving change in between does not shift the result.
	 */
	public static int diff(Date a, Date b) {
		ZoneId zone = ZoneId.systemDefault();
		LocalDate dayA = Instant.ofEpochMilli(a.getTime()).atZone(zone).toLocalDate();
		LocalDate dayB = Instant.ofEpochMilli(b.getTime()).atZone(zone).toLocalDate();
		// For example, a at 08:00 on the 2nd and b at 22:00 on the 1st are ten hours apart but
		// give 1.
		return (int) ChronoUnit.DAYS.between(dayB, dayA);
	}

	/**
	 * Parses the text with a SimpleDateFormat pattern, strictly (no "2026-13-45"). Text after the
	 * pattern is ignored, as SimpleDateFormat.parse does. Null when the text is null or does not
	 * match.
	 */
	public static Calendar getDateFromString(String text, String pattern, Locale locale) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		// Without this, month 13 would roll over into the next year instead of failing.
		format.setLenient(false);
		// The ParsePosition form returns null on a mismatch rather than throwing ParseException.
		Date date = format.parse(text, new ParsePosition(0));
		if (date == null) {
			return null;
		}
		// The result is a default-zone Calendar holding the parsed instant.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

}
