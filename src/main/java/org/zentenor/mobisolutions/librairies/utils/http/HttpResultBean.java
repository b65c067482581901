/*
 * Pairs the body text with the status code of one GET; the code stays 0 when no status was read.
 */
package org.zentenor.mobisolutions.librairies.utils.http;

/**
 * Text and HTTP status of a response. The text stays null when no response came back.
 */
public class HttpResultBean {

	private String response;
	private int code;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
