/*
 * Makes the app's calls to the transcription service over HttpURLConnection. The login check posts
 * the credentials as JSON, records the reply's status in responseCode and stores each Set-Cookie
 * value in the WebView's CookieManager under server_url. The document download later reads a
 * cookie back for its own URL and sends it when there is one. It then unzips the .docx stream,
 * finds word/document.xml and has documentToHtml turn it into HTML paragraphs. readAll is shared
 * with HttpClient and closes the stream it drains.
 */
package com.fenrerio.http;

import android.text.TextUtils;
import android.util.Xml;
import android.webkit.CookieManager;

import com.fenrerio.utility.TranscripionConstraints;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Talks to the transcription service: the login check, and the transcription documents.
 */
public class ESAbsHttp {

	/** The HTTP status of the last login check's reply. */
	public static int responseCode = 0;

	/**
	 * Posts the email and password as JSON to the login URL, keeps the reply's status in
	 * responseCode, hands the session cookie to the WebView's CookieManager and returns the
	 * reply's body.
	 */
	public static String checkDBwithJson(String email, String password) throws Exception {
		// Reset first, so that a failure before any reply leaves 0 rather than an earlier status.
		responseCode = 0;
		JSONObject login = new JSONObject();
		login.put("email", email);
		login.put("password", password);

		HttpURLConnection con = (HttpURLConnection) new URL(TranscripionConstraints.login_url).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		con.setRequestProperty("Accept", "application/json");
		OutputStream os = con.getOutputStream();
		os.write(login.toString().getBytes("UTF-8"));
		os.close();

		responseCode = con.getResponseCode();
		// Header names are compared ignoring case; the status line's entry has a null key, which
		// equalsIgnoreCase treats as no match.
		for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String cookie : header.getValue()) {
					CookieManager.getInstance().setCookie(TranscripionConstraints.server_url, cookie);
				}
			}
		}
		// Statuses of 400 and above are read from the error stream, which can be null; then the
		// body is "", as for a 401 with no body.
		InputStream is = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? con.getInputStream() : con.getErrorStream();
		String body = is == null ? "" : readAll(is).toString("UTF-8");
		con.disconnect();
		return body;
	}

	/**
	 * Downloads a Word (.docx) document and returns its paragraphs as HTML, or "" when the
	 * download or the parse fails.
	 */
	public static String downloadMicrosoftDocumentAndParse(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			String cookie = CookieManager.getInstance().getCookie(url);
			if (cookie != null) {
				con.setRequestProperty("Cookie", cookie);
			}
			// A .docx is a ZIP archive; entries are scanned in order, and the first one named
			// word/document.xml is parsed straight from the ZIP stream.
			ZipInputStream zip = new ZipInputStream(con.getInputStream());
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if ("word/document.xml".equals(entry.getName())) {
					return documentToHtml(zip);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when the archive has no word/document.xml entry.
		return "";
	}

	private static String documentToHtml(InputStream document) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces processed, getName gives local names, so w:p and w:t match "p" and "t".
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(document, "UTF-8");
		StringBuilder html = new StringBuilder("<html><body>");
		StringBuilder paragraph = null;
		boolean inText = false;
		// Text counts only inside a t element within an open paragraph:
		// <w:p><w:r><w:t>a&lt;b</w:t></w:r></w:p> becomes <p>a&lt;b</p>, decoded by the parser and
		// encoded again by htmlEncode.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			String name = parser.getName();
			if (event == XmlPullParser.START_TAG && "p".equals(name)) {
				paragraph = new StringBuilder();
			} else if (event == XmlPullParser.START_TAG && "t".equals(name)) {
				inText = true;
			} else if (event == XmlPullParser.END_TAG && "t".equals(name)) {
				inText = false;
			} else if (event == XmlPullParser.TEXT && inText && paragraph != null) {
				paragraph.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG && "p".equals(name) && paragraph != null) {
				// An empty paragraph still yields <p></p>.
				html.append("<p>").append(TextUtils.htmlEncode(paragraph.toString())).append("</p>");
				paragraph = null;
			}
		}
		return html.append("</body></html>").toString();
	}

	static ByteArrayOutputStream readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = is.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		// Closes the stream it drained, so neither caller closes it again.
		is.close();
		return out;
	}
}
