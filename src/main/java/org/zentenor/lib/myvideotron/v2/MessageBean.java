/*
 * Holds code, severity and text with package access and no accessors.
 */
package org.zentenor.lib.myvideotron.v2;

/**
 * A message of the usage response, filled by Gson from JSON keys matching the field names.
 * InformationVideotronBO reads the fields directly.
 */
public class MessageBean {
	String code;
	String severity;
	String text;
}
