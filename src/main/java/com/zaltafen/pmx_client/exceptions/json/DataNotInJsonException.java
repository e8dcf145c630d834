/*
 * Checked exception whose message is the given name followed by " is not in the JSON".
 */
package com.zaltafen.pmx_client.exceptions.json;

public class DataNotInJsonException extends Exception {
    public DataNotInJsonException(String name) {
        super(name + " is not in the JSON");
    }
}
