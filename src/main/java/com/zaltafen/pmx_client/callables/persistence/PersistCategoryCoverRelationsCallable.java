/*
 * Stores one page of category-cover relations for a selection and picks the write mode from the
 * selection's current page number.
 */
package com.zaltafen.pmx_client.callables.persistence;

import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.models.profile.CategoryCoverRelation;
import com.zaltafen.pmx_client.models.profile.CategorySelection;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores the category-cover relations of a page of covers: the first page replaces the selection's
 * relations, later pages add theirs.
 */
public class PersistCategoryCoverRelationsCallable implements Callable<Void> {

    private final List<CategoryCoverRelation> mRelations;

    /**
     * Only its id and mCurrentPageNumber are read.
     */
    private final CategorySelection mCategorySelection;

    public PersistCategoryCoverRelationsCallable(List<CategoryCoverRelation> relations,
                                                 CategorySelection categorySelection) {
        mRelations = relations;
        mCategorySelection = categorySelection;
    }

    @Override
    public Void call() throws Exception {
        // Page 1, or any lower number such as 0, deletes the selection's old relations before
        // inserting, so a refetched first page drops stale ones. Pages 2 and up only add or
        // update, which keeps the relations of earlier pages.
        if (mCategorySelection.mCurrentPageNumber <= 1) {
            DatabaseHelper.replaceCategoryCoverRelations(mCategorySelection.getId(), mRelations);
        } else {
            DatabaseHelper.createOrUpdateAll(CategoryCoverRelation.class, mRelations);
        }
        return null;
    }
}
