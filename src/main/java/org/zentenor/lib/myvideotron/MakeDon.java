/*
 * Declares a static makeDon method whose body is empty, so calling it does nothing.
 */
package org.zentenor.lib.myvideotron;

public class MakeDon {
	public static void makeDon() {
	}
}
