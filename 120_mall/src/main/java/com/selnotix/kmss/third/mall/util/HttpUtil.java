package com.selnotix.kmss.third.mall.util;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * HTTP calls to the cloud mall: a GET that returns the body, and a download into a file.
 * A refused connection surfaces as java.net.ConnectException.
 */
public enum HttpUtil {
	INSTANCE;

	public String doGet(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public void download(String url, String filePath) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, Paths.get(filePath), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
