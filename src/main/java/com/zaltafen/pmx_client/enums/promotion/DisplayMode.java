/*
 * Names how a promotion image is shown: fitted, cropped, or not available.
 */
package com.zaltafen.pmx_client.enums.promotion;

public enum DisplayMode {
    FIT,
    CROP,
    NOT_AVAILABLE
}
