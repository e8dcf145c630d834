/*
 * Callback for a request's answer and HTTP status, or for its failure.
 */
package com.zaltafen.server.communication.tools;

public interface RequestListener<T> {

	void onResponse(T response, int responseCode);

	void onResponseFailed(Exception exception);
}
