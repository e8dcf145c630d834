/*
 * Checked exception thrown by Link.getHref when a named link or its href is absent.
 */
package com.zaltafen.pmx_client.exceptions.json;

public class LinkNotInJsonException extends Exception {
    public LinkNotInJsonException(String name) {
        super(name + " is not in the JSON");
    }
}
