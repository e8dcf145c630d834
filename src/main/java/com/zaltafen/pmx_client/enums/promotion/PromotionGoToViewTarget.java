/*
 * Names the in-app views a promotion can open, plus NOT_AVAILABLE.
 */
package com.zaltafen.pmx_client.enums.promotion;

public enum PromotionGoToViewTarget {
    SUBSCRIPTIONS,
    SHARING,
    VOUCHERS,
    LOGIN,
    RATING,
    NOT_AVAILABLE
}
