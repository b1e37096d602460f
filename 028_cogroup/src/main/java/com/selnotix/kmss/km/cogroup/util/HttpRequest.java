/*
 * Sends one POST over HttpURLConnection with a UTF-8 JSON content type and writes param as UTF-8.
 * It reads the whole response body back as UTF-8 text, for success and error statuses alike.
 */
package com.selnotix.kmss.km.cogroup.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a JSON body (with the given headers, if any) to the KK server and answers the response
 * body as text.
 */
public class HttpRequest {

	public static String sendPost(String url, String param, Map<String, String> headers) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Connecting may take up to 10 s and each read up to 30 s; a timeout leaves the method
			// as an exception.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			// headers may be null; given headers are set after Content-Type, so a Content-Type
			// entry among them replaces it.
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			try (OutputStream out = conn.getOutputStream()) {
				out.write(param.getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// A status of 400 or more reads the error stream, which may be null; the body then
			// stays empty and "" is returned.
			try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
				if (in != null) {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
				}
			}
			return body.toString("UTF-8");
		} finally {
			// Disconnects in finally, so also when writing or reading fails.
			conn.disconnect();
		}
	}
}
