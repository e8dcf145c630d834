package com.zaltafen.server.communication.tools;

import android.os.AsyncTask;

import com.zaltafen.server.communication.requests.AbsRequest;

import java.io.IOException;

/**
 * Runs a request in the background and tells the listener (if any) on the main thread: the answer and
 * its response code, or the failure (an error status or no server).
 */
public class RequestTask<Params, Result> extends AsyncTask<Params, Void, Result> {

	private final AbsRequest<Params, Result> mRequest;
	private final RequestListener<Result> mListener;
	private IOException mException;

	public RequestTask(AbsRequest<Params, Result> request) {
		this(request, null);
	}

	public RequestTask(AbsRequest<Params, Result> request, RequestListener<Result> listener) {
		mRequest = request;
		mListener = listener;
	}

	@Override
	protected Result doInBackground(Params... params) {
		try {
			return mRequest.execute(params == null || params.length == 0 ? null : params[0]);
		} catch (IOException e) {
			DebugLogger.w(":: doInBackground :: " + e);
			mException = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (mListener == null) {
			return;
		}
		if (mException != null) {
			mListener.onResponseFailed(mException);
		} else {
			mListener.onResponse(result, mRequest.getResponseCode());
		}
	}

	public boolean isRunning() {
		return getStatus() == Status.RUNNING;
	}

	public String getRequestUrl() {
		return mRequest.getUrl();
	}
}
