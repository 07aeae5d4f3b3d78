/*
 * Builds a multipart/form-data POST by hand on one HttpURLConnection. connectForMultipart must run
 * first, because it opens the connection and the output stream that every part writes to. Form and
 * file parts follow in any order, then finishMultipart writes the closing boundary, and
 * getResponse comes last to read the reply and disconnect.
 */
package com.fenrerio.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One multipart/form-data POST: connect, add the parts, finish, then read the reply's body.
 */
public class HttpClient {

	private static final String LINE_END = "\r\n";

	private final String url;
	/**
	 * The time in milliseconds makes the boundary differ between instances; by the multipart
	 * rules, it must not occur inside any part's data.
	 */
	private final String boundary = "----TranscriptionBoundary" + System.currentTimeMillis();
	private HttpURLConnection con;
	private OutputStream os;

	public HttpClient(String url) {
		this.url = url;
	}

	public void connectForMultipart() throws IOException {
		con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		con.connect();
		os = con.getOutputStream();
	}

	public void addFormPart(String paramName, String value) throws IOException {
		// Each part is a "--boundary" line, its headers, a blank line, then the value and CRLF.
		writeText("--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + paramName + "\"" + LINE_END
				+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
				+ value + LINE_END);
	}

	public void addFilePart(String paramName, String fileName, byte[] data) throws IOException {
		writeText("--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"" + LINE_END
				+ "Content-Type: application/octet-stream" + LINE_END
				+ "Content-Transfer-Encoding: binary" + LINE_END + LINE_END);
		os.write(data);
		writeText(LINE_END);
	}

	public void finishMultipart() throws IOException {
		// The closing delimiter is the boundary with "--" on both sides.
		writeText("--" + boundary + "--" + LINE_END);
	}

	public String getResponse() throws IOException {
		// For statuses of 400 and above, getInputStream throws an IOException, so the caller gets
		// an exception instead of a body.
		String body = ESAbsHttp.readAll(con.getInputStream()).toString("UTF-8");
		con.disconnect();
		return body;
	}

	private void writeText(String text) throws IOException {
		os.write(text.getBytes("UTF-8"));
	}
}
