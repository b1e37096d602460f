package com.selnotix.kmss.sys.attachment.integrate.wps.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches files that an online office server offers for download.
 */
public class FileDowloadUtil {

	private static final int TIMEOUT = 60 * 1000;

	/** The body of the url; fails on any answer but 2xx. */
	public static InputStream getFileInputStream(String fileUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new IOException("download of " + fileUrl + " failed with HTTP " + code);
		}
		return conn.getInputStream();
	}
}
