/*
 * Authenticates HTTP calls between cluster nodes with a shared Triple DES key. request posts form
 * data plus an encrypted current timestamp. On the receiving side, verify decrypts that field and
 * accepts it only within one minute of local time. Both nodes need the same kmss.cluster.security
 * key, and encode and decode rely on the Bouncy Castle provider that the static block registers.
 */
package com.selnotix.kmss.sys.cluster.util;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class HttpSecurity {

	private static final Log logger = LogFactory.getLog(HttpSecurity.class);

	private static final String AUTH_FIELD = "_kmss_security_auth_";
	
	/**
	 * Holds the raw key bytes decoded from Base64 config. It stays null when no key is configured;
	 * SecretKeySpec then rejects it, so encode and decode throw.
	 */
	private static byte[] DES_KEY = null;

	static {
		String key = ResourceUtil.getKmssConfigString("kmss.cluster.security");
		if (key != null) {
			DES_KEY = Base64.decodeBase64(key.trim().getBytes());
		}
		// Registers Bouncy Castle only if absent, because Cipher.getInstance(..., "BC") below
		// fails without it.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * 发送https post请求，需要证书支持
	 * 
	 * @param url
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static String request(String url, Map<String, String> data, int timeout) throws Exception {
		HttpClient client = new DefaultHttpClient();
		try {
			// The same timeout, in milliseconds, bounds both connecting and each socket read.
			client.getParams().setParameter("http.connection.timeout", timeout);
			client.getParams().setParameter("http.socket.timeout", timeout);
			registerForHttps(client, url);
			HttpPost post = new HttpPost(url);
			// 设置参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (data != null) {
				for (Map.Entry<String, String> entry : data.entrySet()) {
					params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			// 添加时间戳，用于认证
			params.add(new BasicNameValuePair(AUTH_FIELD, encode(String.valueOf(System.currentTimeMillis()))));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 执行请求
			HttpResponse res = client.execute(post);
			int statusCode = res.getStatusLine().getStatusCode();
			if (200 != statusCode) {
				logger.error("服务端响应状态错误：" + statusCode);
				throw new RuntimeException("服务端响应状态错误：" + statusCode);
			}
			HttpEntity entity = res.getEntity();
			// Only a streaming entity is read; any other response, including one with no body, is
			// treated as unreadable.
			if (entity != null && entity.isStreaming()) {
				InputStream in = entity.getContent();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					IOUtils.copy(in, out);
					// Returns the whole body as UTF-8 with surrounding whitespace trimmed.
					return new String(out.toByteArray(), "UTF-8").trim();
				} finally {
					try {
						in.close();
					} catch (Exception e) {
						// nothing
					}
					try {
						out.close();
					} catch (Exception e) {
						// nothing
					}
				}
			} else {
				logger.error("无法读取服务端返回数据");
				throw new RuntimeException("无法读取服务端返回数据");
			}
		} finally {
			// Each call builds its own client, so its connections are released here whether the
			// call returns or throws.
			client.getConnectionManager().shutdown();
		}
	}
	
	private static void registerForHttps(HttpClient client, String url) throws NoSuchAlgorithmException, KeyManagementException {
		if (!url.toLowerCase().startsWith("https://")) {
			return;
		}
		int port = 443;
		String hostPort = url.substring("https://".length());
		int index = hostPort.indexOf("/");
		if (index > -1) {
			hostPort = hostPort.substring(0, index);
		}
		index = hostPort.indexOf(":");
		if (index > -1) {
			port = Integer.valueOf(hostPort.substring(index + 1));
		}
		SSLContext ctx = SSLContext.getInstance("SSL");
		// 使用默认信任库校验服务端证书
		ctx.init(null, null, null);
		SSLSocketFactory ssf = new SSLSocketFactory(ctx);
		ClientConnectionManager ccm = client.getConnectionManager();
		SchemeRegistry sr = ccm.getSchemeRegistry();
		sr.register(new Scheme("https", ssf, port));
	}

	/**
	 * 验证集群请求是否有效
	 * 
	 * @param request
	 * @return
	 */
	public static boolean verify(HttpServletRequest request) {
		try {
			String auth = request.getParameter(AUTH_FIELD);
			if (StringUtil.isNull(auth)) {
				return false;
			}
			// Any decrypt or parse failure falls to the catch below and yields false.
			long t = Long.valueOf(decode(auth));
			// 验证时间差一分钟以上无效
			if (Math.abs(System.currentTimeMillis() - t) <= 1 * 60 * 1000) {
				return true;
			}
			return false;
		} catch (Exception e) {
			logger.debug("HTTP请求验证失败", e);
			return false;
		}
	}

	public static String encode(String src) throws Exception {
		SecretKey deskey = new SecretKeySpec(DES_KEY, "DESede");
		Cipher cipher = Cipher.getInstance("DESede", "BC");
		cipher.init(Cipher.ENCRYPT_MODE, deskey);
		// Base64 makes the ciphertext fit in a form parameter; decode reverses these steps.
		byte[] bytes = Base64.encodeBase64(cipher.doFinal(src.getBytes("UTF-8")));
		return new String(bytes);
	}

	public static String decode(String src) throws Exception {
		SecretKey deskey = new SecretKeySpec(DES_KEY, "DESede");
		Cipher cipher = Cipher.getInstance("DESede", "BC");
		cipher.init(Cipher.DECRYPT_MODE, deskey);
		byte[] bytes = cipher.doFinal(Base64.decodeBase64(src.getBytes()));
		return new String(bytes, "UTF-8");
	}

	/**
	 * Manual check that posts an empty request with a one-second timeout and prints the reply.
	 */
	public static void main(String[] args) throws Exception {
		String url = "https://cluster-node.example:8443/ekp/resource/html/forward.html";
		String rs = HttpSecurity.request(url, null, 1000);
		System.out.println(rs);
	}
}
