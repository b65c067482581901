/*
 * Static helpers that turn scraped text into numbers, round amounts to two decimals, format with a
 * fixed decimal point and capitalize a first letter; only toStr needs an instance.
 */
package org.zentenor.mobisolutions.librairies.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Number and text helpers. Holds no state, so beans that keep an instance serialize it as {}.
 */
public class Utils {

	/**
	 * First number of a text: optional sign, digits, optional '.' and decimals.
	 */
	private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+(?:\\.\\d+)?|\\.\\d+)");

	/**
	 * Rounds to 2 decimals, halves away from zero. Example: 43 / 10.75 gives 4.0, 2.675 gives
	 * 2.68. NaN and infinities are returned unchanged.
	 */
	public static double Round(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// BigDecimal.valueOf starts from the double's shortest decimal form, so 2.675 is taken as
		// 2.675 and rounds up to 2.68.
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * The first number found in the text, whatever surrounds it: "60" gives 60, "6.5 GB" and
	 * "6.5\ufffdGB" give 6.5. Null or a text without digits gives 0.
	 */
	public static double toDouble(String text) {
		if (text == null) {
			return 0;
		}
		Matcher m = NUMBER.matcher(text);
		if (!m.find()) {
			return 0;
		}
		// The match always fits the pattern, so parsing cannot fail: "-3 GB" gives -3, and "1,234"
		// gives 1 because the comma stops the number.
		return Double.parseDouble(m.group());
	}

	/**
	 * Fixed number of decimals with '.' whatever the device locale: toStr(12.5, 2) gives "12.50".
	 */
	public String toStr(double value, int digits) {
		return String.format(Locale.ROOT, "%." + digits + "f", value);
	}

	/**
	 * "december 01, 2026" gives "December 01, 2026". Null and "" are returned as is.
	 */
	public static String capitalizeFirstLetter(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		// The offset is counted in code points so that a first letter outside the BMP is not split
		// in half.
		int first = text.offsetByCodePoints(0, 1);
		return text.substring(0, first).toUpperCase(Locale.getDefault()) + text.substring(first);
	}

}
