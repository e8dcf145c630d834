/*
 * Base for AsyncTasks that take one kind of input, produce one result and report no progress.
 * Subclasses supply a no-argument cancel, and callers hear back through TaskListener.
 */
package com.zaltafen.pmx_client.task;

import android.os.AsyncTask;

public abstract class BaseTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    public interface TaskListener<T> {
        void onTaskFinished(T result);

        void onTaskFailed(Exception exception);
    }

    public abstract void cancel();
}
