/*
 * Mutable width and height pair; the no-argument constructor leaves both at 0.
 */
package com.zaltafen.pmx_client.utils;

public class Dimension {
    public int mWidth;
    public int mHeight;

    public Dimension() {
    }

    public Dimension(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
