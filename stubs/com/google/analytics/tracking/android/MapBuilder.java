package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics SDK hit builder: gathers an event's fields, named after the
 * measurement protocol parameters (t, ec, ea, el, ev). Null fields are left out.
 */
public class MapBuilder {

	private final Map<String, String> fields = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		// These keys lack the leading ampersand of the SDK's field names, such as &t and &ec.
		builder.put("t", "event");
		builder.put("ec", category);
		builder.put("ea", action);
		builder.put("el", label);
		builder.put("ev", value == null ? null : value.toString());
		return builder;
	}

	private void put(String key, String value) {
		if (value != null) {
			fields.put(key, value);
		}
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}
