/*
 * Event object carrying the CategorySelection that was clicked, in a public final field.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

import com.zaltafen.pmx_client.models.profile.CategorySelection;

public class CategoryClickEvent {
    public final CategorySelection mCategorySelection;

    public CategoryClickEvent(CategorySelection categorySelection) {
        mCategorySelection = categorySelection;
    }
}
