/*
 * Event object with no data; its type alone carries the signal.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class NetworkChangedEvent {
}
