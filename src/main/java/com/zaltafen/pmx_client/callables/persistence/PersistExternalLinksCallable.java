/*
 * Clears the ExternalLink table and stores the given links in one transaction. An empty list
 * leaves the table empty, and a failure rolls back to the old rows.
 */
package com.zaltafen.pmx_client.callables.persistence;

import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.models.profile.ExternalLink;

import java.util.List;
import java.util.concurrent.Callable;

/** Replaces the stored ExternalLinks by the profile's. */
public class PersistExternalLinksCallable implements Callable<Void> {

    private final List<ExternalLink> mExternalLinks;

    public PersistExternalLinksCallable(List<ExternalLink> externalLinks) {
        mExternalLinks = externalLinks;
    }

    @Override
    public Void call() throws Exception {
        DatabaseHelper.replaceAll(ExternalLink.class, mExternalLinks);
        return null;
    }
}
