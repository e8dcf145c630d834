/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.zaltafen.pmx_client.exceptions;

public class FileNameExtractionException extends Exception {
    public FileNameExtractionException(String message) {
        super(message);
    }
}
