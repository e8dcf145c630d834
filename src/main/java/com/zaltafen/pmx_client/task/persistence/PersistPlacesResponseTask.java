/*
 * Runs the places response through the base task: parseJson reads a JSON array into Place objects
 * via GsonHelper, persistJson hands the whole list to DatabaseHelper.replaceAll, and the listener
 * receives that same list.
 */
package com.zaltafen.pmx_client.task.persistence;

import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.models.profile.Place;
import com.zaltafen.pmx_client.task.BaseTask;
import com.zaltafen.pmx_client.utils.GsonHelper;

import java.io.Reader;
import java.util.List;

/** Replaces the stored places by those of the places JSON. */
public class PersistPlacesResponseTask extends BasePersistJsonResponseTask<List<Place>> {

    public PersistPlacesResponseTask(final BaseTask.TaskListener<List<Place>> taskListener) {
        super(taskListener);
    }

    @Override
    protected List<Place> parseJson(Reader reader) throws Exception {
        return GsonHelper.parsePlacesFromReader(reader);
    }

    @Override
    protected void persistJson(List<Place> places) throws Exception {
        // Runs only after a successful parse; an exception thrown here reaches the listener
        // through onTaskFailed.
        DatabaseHelper.replaceAll(Place.class, places);
    }
}
