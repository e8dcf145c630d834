/*
 * Checked exception naming an API URL that is still empty or unset.
 */
package com.zaltafen.server.communication.exceptions;

public class ApiNotInitializedException extends Exception {

	public ApiNotInitializedException(String urlName) {
		super(urlName + " is not known yet");
	}
}
