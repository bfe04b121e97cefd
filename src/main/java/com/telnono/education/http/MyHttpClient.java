/*
 * Uploads one file with form fields as a multipart/form-data POST over HttpURLConnection and
 * parses the reply as a JSON object. The part headers are built as text first and then streamed,
 * followed by the file bytes and the closing boundary, so the file itself is never held in memory.
 */
package com.telnono.education.http;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * File upload: a multipart/form-data POST of text fields and one file, answered with JSON.
 */
public class MyHttpClient {

	/**
	 * Posts each entry of params as a text field (except one named like fileField) and the file at
	 * filePath under fileField; returns the answer parsed as JSON.
	 */
	public static JSONObject httpPostFile(Context context, Map<String, String> params, String filePath,
			String url, String fileField) throws IOException {
		// The boundary includes the current time so that it is unlikely to appear inside the field
		// values or the file bytes.
		String boundary = "----TopBoundary" + System.currentTimeMillis();
		File file = new File(filePath);
		StringBuilder head = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey().equals(fileField)) {
				continue;
			}
			head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
					.append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
		}
		// A file name whose extension is not recognised gives null here, and the part is then sent
		// as application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
				.append(fileField).append("\"; filename=\"").append(file.getName())
				.append("\"\r\nContent-Type: ").append(type == null ? "application/octet-stream" : type)
				.append("\r\n\r\n");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Both streams close when the body is complete; closing the output stream ends the
			// request body before the status is read.
			try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
				out.write(head.toString().getBytes("UTF-8"));
				copy(in, out);
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			// For status 400 and above the error stream is read, so a server error with a JSON
			// body is parsed and returned instead of throwing.
			InputStream answer = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// getErrorStream can be null when there is no body; the empty buffer then fails to
			// parse, and that failure reaches the caller as an IOException.
			if (answer != null) {
				try (InputStream in = answer) {
					copy(in, body);
				}
			}
			return new JSONObject(body.toString("UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
