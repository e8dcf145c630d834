/*
 * Lists the filter modes that the left menu stores and marks with a check.
 */
package com.zaltafen.pmx_client.enums;

public enum FilterMode {
    DOWNLOADED,
    BOOKMARKS,
    CATEGORY_SELECTION,
    SEARCH_RESULTS,
    ALL_EDITIONS,
    TOPICS
}
