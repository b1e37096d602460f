/*
 * Two static HTTP helpers for the OAuth calls. One is a GET that returns the body as UTF-8. The
 * other is a form-encoded POST that reads the body from the input or error stream, depending on
 * the status.
 */
package com.selnotix.kmss.third.oauth.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP calls to the OAuth servers. post answers "Error Response: " followed by the status and
 * body when the server does not answer 2xx.
 */
public class HttpClientHelper {

	public static String getHttpResponseContent(String url) throws Exception {
		// No status check here; a non-2xx reply surfaces as the IOException that openStream
		// throws.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static String post(String url, String params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(params.getBytes(StandardCharsets.UTF_8));
			}
			int code = conn.getResponseCode();
			boolean ok = code >= 200 && code < 300;
			// getErrorStream may return null when the server sent no body, hence the check below.
			InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
			String body = "";
			if (in != null) {
				try (InputStream is = in) {
					body = new String(is.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			// For example, a 400 with body "bad" gives "Error Response: 400 bad".
			return ok ? body : "Error Response: " + code + " " + body;
		} finally {
			// Runs on every path, including a thrown exception.
			conn.disconnect();
		}
	}
}
