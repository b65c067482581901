/*
 * Sequential text extractor: one instance tracks the remainder after its last match, so successive
 * calls on getNextString() read values in page order.
 */
package org.zentenor.mobisolutions.librairies.utils.parse.html;

/**
 * Cuts values out of a page. Each extraction remembers the text after it, so the next value can
 * be searched from there with getNextString().
 */
public class HtmlSplit {

	private String nextString;

	/**
	 * Finds tag, then start searching from the tag's first character (so a tag that ends with
	 * start works), and returns the text between start and the next end. Example: ("a<b
	 * class=\"q\">12</b>c", "class=\"q", "\">", "</b>") gives "12", and getNextString() then
	 * gives "c".
	 * 
	 * @throws StringIndexOutOfBoundsException when tag, start or end is not found
	 */
	public String extractValueFromTag(String text, String tag, String start, String end) {
		// A null text throws NullPointerException here.
		int iTag = text.indexOf(tag);
		if (iTag < 0) {
			throw new StringIndexOutOfBoundsException("tag not found: " + tag);
		}
		int iStart = text.indexOf(start, iTag);
		if (iStart < 0) {
			throw new StringIndexOutOfBoundsException("start not found: " + start);
		}
		int iValue = iStart + start.length();
		// end is searched after the value begins, so an end string that also occurs inside start
		// is not matched there.
		int iEnd = text.indexOf(end, iValue);
		if (iEnd < 0) {
			throw new StringIndexOutOfBoundsException("end not found: " + end);
		}
		// nextString changes only on success; after a throw it still holds the remainder of the
		// previous extraction.
		nextString = text.substring(iEnd + end.length());
		return text.substring(iValue, iEnd);
	}

	/**
	 * The text after the end of the last extraction; null before the first one.
	 */
	public String getNextString() {
		return nextString;
	}

}
