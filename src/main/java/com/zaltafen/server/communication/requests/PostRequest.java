/*
 * Sends a POST with the default headers and a UTF-8 JSON body, then hands back the answer from
 * readResponse as a StringReader.
 */
package com.zaltafen.server.communication.requests;

import com.zaltafen.server.communication.tools.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;

/**
 * POST with the default headers; its param is the JSON body (none: empty body).
 */
public class PostRequest extends AbsRequest<String, Reader> {

	@Override
	public Reader execute(String json) throws IOException {
		HttpURLConnection connection = openConnection("POST");
		addDefaultHeaders(connection);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		// Must come before getOutputStream, and the body must be written before readResponse asks
		// for the status.
		connection.setDoOutput(true);
		// A null param becomes an empty body, so getBytes never sees null.
		writeBody(connection, json == null ? "" : json);
		return new StringReader(readResponse(connection));
	}

	private void writeBody(HttpURLConnection connection, String json) throws IOException {
		OutputStream outputStream = connection.getOutputStream();
		try {
			outputStream.write(json.getBytes("UTF-8"));
		} finally {
			// The stream is closed even when the write fails.
			IOUtils.closeOutputStream(outputStream);
		}
	}
}
