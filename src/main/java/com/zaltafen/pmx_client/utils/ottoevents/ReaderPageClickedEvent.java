/*
 * Immutable event object carrying the x and y of a click.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class ReaderPageClickedEvent {
    public final int mX;
    public final int mY;

    public ReaderPageClickedEvent(int x, int y) {
        mX = x;
        mY = y;
    }
}
