/*
 * Sends a GET with only the User-Agent header: no auth, preview, location or If-None-Match.
 * readResponse still caches any ETag the server returns.
 */
package com.zaltafen.server.communication.requests;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * GET that sends the user agent only.
 */
public class GetRequestWithoutDefaultHeaders extends AbsRequest<String, Reader> {

	@Override
	public Reader execute(String params) throws IOException {
		return new StringReader(readResponse(openConnection("GET")));
	}
}
