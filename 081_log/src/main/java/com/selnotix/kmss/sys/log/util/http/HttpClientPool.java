package com.selnotix.kmss.sys.log.util.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * HTTP clients that share one pool of connections, for http and for https (with the default SSL
 * settings of the JVM).
 */
public class HttpClientPool {

	private static final PoolingHttpClientConnectionManager POOL;

	static {
		Registry<ConnectionSocketFactory> registry = RegistryBuilder
				.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", SSLConnectionSocketFactory.getSocketFactory())
				.build();
		POOL = new PoolingHttpClientConnectionManager(registry);
		POOL.setMaxTotal(200);
		POOL.setDefaultMaxPerRoute(20);
	}

	/**
	 * A client for https addresses.
	 *
	 * @param connectTimeout
	 *            milliseconds to connect; null for no limit of its own
	 * @param socketTimeout
	 *            milliseconds to wait for data; null for no limit of its own
	 */
	public static HttpClient createSSLClientDefault(Integer connectTimeout,
			Integer socketTimeout) {
		return createHttpClient(connectTimeout, socketTimeout);
	}

	/**
	 * A client for http (and https) addresses; the timeouts as for createSSLClientDefault.
	 */
	public static HttpClient createHttpClient(Integer connectTimeout,
			Integer socketTimeout) {
		RequestConfig.Builder config = RequestConfig.custom();
		if (connectTimeout != null) {
			config.setConnectTimeout(connectTimeout);
		}
		if (socketTimeout != null) {
			config.setSocketTimeout(socketTimeout);
		}
		return HttpClients.custom().setConnectionManager(POOL)
				.setConnectionManagerShared(true)
				.setDefaultRequestConfig(config.build()).build();
	}
}
