/*
 * Empties the SpecialInterest table and stores the given list, both in one transaction. An empty
 * list leaves no rows, and a failed write keeps the previous ones.
 */
package com.zaltafen.pmx_client.callables.persistence;

import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.models.profile.SpecialInterest;

import java.util.List;
import java.util.concurrent.Callable;

/** Replaces the stored SpecialInterests by the profile's. */
public class PersistSpecialInterestsCallable implements Callable<Void> {

    private final List<SpecialInterest> mSpecialInterests;

    public PersistSpecialInterestsCallable(List<SpecialInterest> specialInterests) {
        mSpecialInterests = specialInterests;
    }

    @Override
    public Void call() throws Exception {
        DatabaseHelper.replaceAll(SpecialInterest.class, mSpecialInterests);
        return null;
    }
}
