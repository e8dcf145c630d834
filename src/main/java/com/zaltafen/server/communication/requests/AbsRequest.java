/*
 * Runs one HTTP exchange against the server. Builder.build creates a request instance by
 * reflection and copies the URL, auth token, user agent and preview flag into it; a location is
 * set separately with setLocation. A subclass's execute opens the connection, adds headers, then
 * calls readResponse. readResponse records the status, returns the ETag-cached body on a 304,
 * throws on 400 or above, and otherwise reads and caches the body. The status is kept on the
 * instance, so getResponseCode is read after execute.
 */
package com.zaltafen.server.communication.requests;

import android.location.Location;
import android.text.TextUtils;

import com.zaltafen.server.communication.tools.ETagCache;
import com.zaltafen.server.communication.tools.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request to the PMX server. Subclasses open the connection with their method and headers;
 * the answer is read whole (a 304 from the ETag cache) and handed back as a Reader.
 */
public abstract class AbsRequest<Params, Result> {

	private static final String HEADER_USER_AGENT = "User-Agent";
	private static final String HEADER_AUTH_TOKEN = "X-Auth-Token";
	private static final String HEADER_PREVIEW_APP = "X-Preview-App";
	private static final String HEADER_LATITUDE = "X-Latitude";
	private static final String HEADER_LONGITUDE = "X-Longitude";

	/**
	 * Protected so subclasses can pass it to ETagCache; only the Builder assigns it.
	 */
	protected String mUrl;
	private String mAuthToken;
	private String mUserAgent;
	private boolean mIsPreviewApp;
	private Location mLocation;
	/**
	 * Zero until readResponse runs; it is set before the error check, so it also holds a failing
	 * status.
	 */
	private int mResponseCode;

	public abstract Result execute(Params params) throws IOException;

	public String getUrl() {
		return mUrl;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public void setLocation(Location location) {
		mLocation = location;
	}

	/**
	 * The connection is opened but not yet sent, so headers can still be added until readResponse
	 * asks for the status.
	 */
	protected HttpURLConnection openConnection(String method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty(HEADER_USER_AGENT, mUserAgent);
		return connection;
	}

	/**
	 * The auth token is sent only when non-empty; the preview flag is always sent as true or
	 * false; latitude and longitude are sent together, and only when a location is set.
	 */
	protected void addDefaultHeaders(HttpURLConnection connection) {
		if (!TextUtils.isEmpty(mAuthToken)) {
			connection.setRequestProperty(HEADER_AUTH_TOKEN, mAuthToken);
		}
		connection.setRequestProperty(HEADER_PREVIEW_APP, String.valueOf(mIsPreviewApp));
		if (mLocation != null) {
			connection.setRequestProperty(HEADER_LATITUDE, String.valueOf(mLocation.getLatitude()));
			connection.setRequestProperty(HEADER_LONGITUDE, String.valueOf(mLocation.getLongitude()));
		}
	}

	protected String readResponse(HttpURLConnection connection) throws IOException {
		try {
			mResponseCode = connection.getResponseCode();
			if (mResponseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
				// A 304 carries no body, so the body stored for this URL is returned instead; it
				// is an empty string when nothing was stored.
				return ETagCache.getCachedBody(mUrl);
			}
			// Statuses of 400 and above fail; other 3xx statuses fall through and their body is
			// read.
			if (mResponseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new IOException("The server answered " + mResponseCode + " for " + mUrl);
			}
			String body = readBody(connection.getInputStream());
			// Answers without an ETag header are not cached.
			ETagCache.store(mUrl, connection.getHeaderField("ETag"), body);
			return body;
		} finally {
			// Runs on every path, including the 304 return and the thrown error.
			connection.disconnect();
		}
	}

	private String readBody(InputStream inputStream) throws IOException {
		StringBuilder body = new StringBuilder();
		Reader reader = new InputStreamReader(inputStream, "UTF-8");
		char[] buffer = new char[4096];
		int read;
		try {
			// Reads 4096 characters at a time and decodes them as UTF-8; read returns -1 at the
			// end, which stops the loop.
			while ((read = reader.read(buffer)) > 0) {
				body.append(buffer, 0, read);
			}
		} finally {
			// Closes the underlying stream rather than the reader, even when reading fails.
			IOUtils.closeInputStream(inputStream);
		}
		return body.toString();
	}

	public static class Builder {

		private final String mUrl;
		private String mAuthToken;
		private String mUserAgent;
		private boolean mIsPreviewApp;

		public Builder(String url) {
			mUrl = url;
		}

		public Builder addAuthToken(String authToken) {
			mAuthToken = authToken;
			return this;
		}

		public Builder addUserAgent(String userAgent) {
			mUserAgent = userAgent;
			return this;
		}

		public Builder isPreviewApp(boolean isPreviewApp) {
			mIsPreviewApp = isPreviewApp;
			return this;
		}

		/**
		 * Needs a no-argument constructor that can be reached; an abstract class or a missing or
		 * inaccessible constructor ends in IllegalArgumentException wrapping the reflection error.
		 */
		public <Request extends AbsRequest<?, ?>> Request build(Class<Request> requestClass) {
			try {
				Request request = requestClass.getDeclaredConstructor().newInstance();
				// The private fields are reached through the AbsRequest type, because a type
				// variable does not expose private members.
				AbsRequest<?, ?> absRequest = request;
				absRequest.mUrl = mUrl;
				absRequest.mAuthToken = mAuthToken;
				absRequest.mUserAgent = mUserAgent;
				absRequest.mIsPreviewApp = mIsPreviewApp;
				return request;
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(requestClass.getName() + " cannot be built", e);
			}
		}
	}
}
