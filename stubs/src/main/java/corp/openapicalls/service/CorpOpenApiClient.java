/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Posts open-API requests as JSON (PascalCase names, as the API writes them) and reads the JSON
 * reply. The base address is the setting ctrip.openapi.url (default https://ct.ctrip.com).
 */
public final class CorpOpenApiClient {

	private static final SerializeConfig PASCAL_CASE = new SerializeConfig();

	static {
		PASCAL_CASE.propertyNamingStrategy = PropertyNamingStrategy.PascalCase;
	}

	private CorpOpenApiClient() {
	}

	public static String url(String path) {
		return System.getProperty("ctrip.openapi.url", "https://ct.ctrip.com") + path;
	}

	/** Sends the request bean; names are turned to PascalCase and dates written as text. */
	public static <T> T post(String path, Object request, Class<T> replyType) throws IOException {
		String body = JSON.toJSONString(request, PASCAL_CASE, SerializerFeature.WriteDateUseDateFormat);
		return postJson(path, body, replyType);
	}

	/** Sends a JSON body as given; the reply is matched to the bean's fields whatever their case. */
	public static <T> T postJson(String path, String body, Class<T> replyType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(path)).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		int code = conn.getResponseCode();
		if (code / 100 != 2) {
			throw new IOException("HTTP " + code + " from " + url(path));
		}
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			T reply = JSON.parseObject(buf.toString("UTF-8"), replyType);
			if (reply == null) {
				throw new IOException("empty reply from " + url(path));
			}
			return reply;
		} finally {
			conn.disconnect();
		}
	}
}
