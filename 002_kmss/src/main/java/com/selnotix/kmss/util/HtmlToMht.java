package com.selnotix.kmss.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Fetches a page of this system from the server itself, for example to keep a printable copy of
 * a document: with the cookies of the user's request, so the page is rendered as for the user.
 */
public class HtmlToMht {

	private final boolean keepScript;

	/**
	 * @param keepScript
	 *            whether the scripts of the page are kept; false leaves them to HtmlHandler
	 */
	public HtmlToMht(boolean keepScript) {
		this.keepScript = keepScript;
	}

	/**
	 * Makes the language of the j_lang parameter the one of the export request, so the fetched
	 * page is rendered in it.
	 */
	public static void setLocaleWhenExport(HttpServletRequest request) {
		if (StringUtil.isNotNull(request.getParameter("j_lang"))) {
			ResourceUtil.setUserLocal(request);
		}
	}

	/**
	 * The page at url, fetched with the cookies of the request and in the user's language.
	 */
	public String getClientPage(HttpServletRequest request, String url) throws IOException {
		HttpGet get = new HttpGet(StringUtil.setQueryParameter(url, "j_lang",
				ResourceUtil.getLocaleStringByUser(request)));
		String cookie = request.getHeader("Cookie");
		if (cookie != null) {
			get.setHeader("Cookie", cookie);
		}
		return fetch(get);
	}

	/**
	 * The page at url, fetched without the user's session (the url carries its own signature).
	 */
	public String getClientPageArchives(String url) throws IOException {
		return fetch(new HttpGet(url));
	}

	private String fetch(HttpGet get) throws IOException {
		get.setConfig(RequestConfig.custom().setConnectTimeout(30000).setSocketTimeout(120000)
				.build());
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			HttpResponse response = client.execute(get);
			int status = response.getStatusLine().getStatusCode();
			String page = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			if (status != 200) {
				throw new IOException("HTTP " + status + ": " + get.getURI());
			}
			return keepScript ? page : page.replaceAll("(?is)<script\\b[^>]*>.*?</script\\s*>", "");
		} finally {
			client.close();
		}
	}
}
