/*
 * Clears and refills the SubscriptionType table in a single transaction. An empty list leaves the
 * table empty, and an exception rolls back to the previous rows.
 */
package com.zaltafen.pmx_client.callables.persistence;

import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.models.profile.SubscriptionType;

import java.util.List;
import java.util.concurrent.Callable;

/** Replaces the stored SubscriptionTypes by the profile's. */
public class PersistSubscriptionTypesCallable implements Callable<Void> {

    private final List<SubscriptionType> mSubscriptionTypes;

    public PersistSubscriptionTypesCallable(List<SubscriptionType> subscriptionTypes) {
        mSubscriptionTypes = subscriptionTypes;
    }

    @Override
    public Void call() throws Exception {
        DatabaseHelper.replaceAll(SubscriptionType.class, mSubscriptionTypes);
        return null;
    }
}
