/*
 * Checked exception with no message or cause; only its type carries meaning.
 */
package com.zaltafen.pmx_client.exceptions;

public class LocationNotFoundException extends Exception {
}
