/*
 * Kinds of promotion content: edition, category, banner, or NOT_AVAILABLE.
 */
package com.zaltafen.pmx_client.enums.promotion;

public enum PromotionType {
    EDITION,
    CATEGORY,
    BANNER,
    NOT_AVAILABLE
}
