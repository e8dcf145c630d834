/*
 * Checked exception thrown when the base server URL is empty or unset.
 */
package com.zaltafen.server.communication.exceptions;

public class BaseServerUrlException extends Exception {

	public BaseServerUrlException() {
		super("The base server URL is not set");
	}
}
