/*
 * Numbers each category by its place in the list, then replaces the Category table with the list
 * in one transaction.
 */
package com.zaltafen.pmx_client.callables.persistence;

import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.models.profile.Category;

import java.util.List;
import java.util.concurrent.Callable;

/** Replaces the stored categories by the profile's, keeping their order. */
public class PersistCategoriesCallable implements Callable<Void> {

    private final List<Category> mCategories;

    public PersistCategoriesCallable(List<Category> categories) {
        mCategories = categories;
    }

    @Override
    public Void call() throws Exception {
        // Positions are written into the given objects themselves and start at 0, so the third
        // category gets 2.
        for (int i = 0; i < mCategories.size(); i++) {
            mCategories.get(i).mPosition = i;
        }
        DatabaseHelper.replaceAll(Category.class, mCategories);
        return null;
    }
}
