package com.zaltafen.pmx_client.callables.persistence;

import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.models.profile.CategorySelection;
import com.zaltafen.pmx_client.models.profile.Cover;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores the covers of one page of a category selection. Covers are shared by selections (the
 * category-cover relations tie them to one), so they are added or updated, never replaced, and the
 * selection itself is not needed here.
 */
public class PersistCoversCallable implements Callable<Void> {

    private final List<Cover> mCovers;

    public PersistCoversCallable(List<Cover> covers, CategorySelection categorySelection) {
        mCovers = covers;
    }

    @Override
    public Void call() throws Exception {
        DatabaseHelper.createOrUpdateAll(Cover.class, mCovers);
        return null;
    }
}
