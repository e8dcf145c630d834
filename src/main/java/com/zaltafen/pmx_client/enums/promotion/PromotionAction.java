/*
 * Lists where a promotion can lead when used, plus NOT_AVAILABLE.
 */
package com.zaltafen.pmx_client.enums.promotion;

public enum PromotionAction {
    GOTO_EDITION,
    GOTO_CATEGORY,
    GOTO_APPSTORE,
    GOTO_WEBSITE,
    GOTO_VIEW,
    NOT_AVAILABLE
}
