package com.selnotix.kmss.km.imeeting.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.km.imeeting.integrate.boen.interfaces.IMeetingBoenProvider;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Calls to the Boen meeting system. Its settings come from the "boen" extension of the
 * integrate extension point (parameter provider); the token goes in the "token" header.
 */
public class BoenUtil {

	private static IMeetingBoenProvider getProvider() {
		IExtension[] exts = Plugin.getExtensions("com.selnotix.kmss.km.imeeting.integrate", "*", "boen");
		if (exts == null || exts.length == 0) {
			throw new IllegalStateException("no Boen provider is configured");
		}
		return (IMeetingBoenProvider) Plugin.getParamValue(exts[0], "provider");
	}

	public static String getBoenUrl() throws Exception {
		return getProvider().getUrl();
	}

	/**
	 * Sends a DELETE to the url and returns the response body.
	 */
	public static String sendDelete(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("DELETE");
			conn.setRequestProperty("token", getProvider().getToken());
			try (InputStream in = conn.getInputStream()) {
				return IOUtils.toString(in, StandardCharsets.UTF_8);
			}
		} finally {
			conn.disconnect();
		}
	}
}
