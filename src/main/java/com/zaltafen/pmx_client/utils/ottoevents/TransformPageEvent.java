/*
 * Immutable event object carrying a page transform: one scale factor plus x and y translations,
 * fixed at construction.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class TransformPageEvent {
    public final float mScale;
    public final float mTranslationX;
    public final float mTranslationY;

    public TransformPageEvent(float scale, float translationX, float translationY) {
        mScale = scale;
        mTranslationX = translationX;
        mTranslationY = translationY;
    }
}
