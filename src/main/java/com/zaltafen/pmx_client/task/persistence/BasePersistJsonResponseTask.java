/*
 * Template for tasks that turn a response body into a model and save it: subclasses supply
 * parseJson and persistJson, which run in that order in the background. An exception from either
 * step is kept and later sent to the listener as a failure instead of the data.
 */
package com.zaltafen.pmx_client.task.persistence;

import android.util.Log;

import com.zaltafen.pmx_client.task.BaseTask;

import java.io.Reader;

/**
 * Parses a JSON response and stores it, both in the background (run it on the response's Reader);
 * then tells the listener on the main thread.
 */
public abstract class BasePersistJsonResponseTask<T> extends BaseTask<Reader, T> {

    private final TaskListener<T> mTaskListener;

    /**
     * Set on the background thread and read in onPostExecute on the main thread; AsyncTask runs
     * the two in that order.
     */
    private Exception mException;

    public BasePersistJsonResponseTask(TaskListener<T> taskListener) {
        mTaskListener = taskListener;
    }

    protected abstract T parseJson(Reader reader) throws Exception;

    protected abstract void persistJson(T data) throws Exception;

    @Override
    protected T doInBackground(Reader... readers) {
        try {
            // Only the first reader is used, so at least one must be passed to execute.
            T data = parseJson(readers[0]);
            // Runs only after a successful parse, so a parse failure leaves stored data as it was.
            persistJson(data);
            return data;
        } catch (Exception e) {
            logException(":: doInBackground ::", e);
            mException = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(T data) {
        // Failure is decided by the stored exception, not by a null result, so a parse that yields
        // null without throwing still ends in onTaskFinished(null).
        if (mException != null) {
            mTaskListener.onTaskFailed(mException);
        } else {
            mTaskListener.onTaskFinished(data);
        }
    }

    @Override
    public void cancel() {
        // A cancelled AsyncTask gets onCancelled rather than onPostExecute, so the listener hears
        // neither outcome.
        cancel(true);
    }

    protected void logException(String message) {
        Log.e(getClass().getSimpleName(), message);
    }

    protected void logException(String message, Exception exception) {
        Log.e(getClass().getSimpleName(), message, exception);
    }
}
