/*
 * String codes used as the message of the exceptions the consumption fetcher throws, so a caller
 * can tell failures apart by comparing getMessage() to them.
 */
package org.zentenor.lib.myvideotron;

public class ErrorCode {
	public static final String NOT_REGISTERED = "NOT_REGISTERED";
	public static final String WRONG_VL = "WRONG_VL";
	public static final String ACCOUNT_NOT_INITIALIZED = "ACCOUNT_NOT_INITIALIZED";
	public static final String DATA_NOT_AS_EXEPECTED = "DATA_NOT_AS_EXEPECTED";
	public static final String NO_RESPONSE = "NO_RESPONSE";
	public static final String TO_MANY_REQUEST = "TO_MANY_REQUEST";

}
