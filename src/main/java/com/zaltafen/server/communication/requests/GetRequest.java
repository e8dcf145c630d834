package com.zaltafen.server.communication.requests;

import com.zaltafen.server.communication.tools.ETagCache;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;

/**
 * GET with the default headers and the ETag of an earlier answer (If-None-Match).
 */
public class GetRequest extends AbsRequest<String, Reader> {

	@Override
	public Reader execute(String params) throws IOException {
		HttpURLConnection connection = openConnection("GET");
		addDefaultHeaders(connection);
		ETagCache.addIfNoneMatch(connection, mUrl);
		return new StringReader(readResponse(connection));
	}
}
