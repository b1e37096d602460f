/*
 * Sends requests to a remote platform over HTTP (Commons HttpClient) and HTTPS
 * (HttpsURLConnection), returning the response body as a string. Each public entry point wraps its
 * matching inner method in an anonymous ProtectedAction and runs it through one shared static
 * CircuitBreaker, so all four request kinds share the same breaker state. The inner methods are
 * public too and can be called directly, bypassing the breaker. On the breaker path, every failure
 * reaches callers as a RuntimeException wrapping the cause, and resetCircuitBreaker swaps in a
 * fresh breaker.
 */
package com.selnotix.kmss.third.intell.util;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.third.ywork.util.MyX509TrustManager;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.breaker.CircuitBreaker;
import com.selnotix.kmss.util.breaker.OpenCircuitException;
import com.selnotix.kmss.util.breaker.ProtectedAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpClientUtil {
	private static final Log logger = LogFactory.getLog(HttpClientUtil.class);
	/**
	 * 断路器
	 */
	private static CircuitBreaker breaker = new CircuitBreaker("IntellCircuitBreaker");

	/**
	 * 处理Post类型请求
	 * 
	 * @param url
	 *            请求地址
	 * @param jsonData
	 *            请求数据
	 */
	public static Object httpPostData(final String url, final JSONObject jsonData)
			throws Exception {
		// 设置默认返回值
		Object result = null;
		try {
			// The action delegates to innerHttpPostData, and isBreakException returns true only
			// for HttpException, SocketTimeoutException and ConnectException (or their
			// subclasses), so a non-200 status, which yields an empty string rather than an
			// exception, is not reported as a failure.
			result = breaker.execute(new ProtectedAction() {
				@Override
				public Object execute() throws Exception {
					return innerHttpPostData(url, jsonData);
				}

				@Override
				public boolean isBreakException(Exception e) {
					if(e instanceof HttpException
							|| e instanceof SocketTimeoutException
							|| e instanceof ConnectException)
					{
						return true;
					}
					return false;
				}
			});
		} catch (OpenCircuitException e) {
			// OpenCircuitException is caught before the generic Exception so the pause can be
			// logged at error level; both branches rethrow a RuntimeException wrapping the
			// original, so callers get an unchecked exception despite the throws clause.
			logger.error("与智能平台服务器通信暂停....");
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return result;
	}

	/**
	 * Same breaker wrapping and failure classification as httpPostData, delegating to
	 * innerHttpGetData.
	 */
	public static Object httpGetData(final String url) throws Exception {
		// 设置默认返回值
		Object result = null;
		try {
			result = breaker.execute(new ProtectedAction() {
				@Override
				public Object execute() throws Exception {
					return innerHttpGetData(url);
				}

				@Override
				public boolean isBreakException(Exception e) {
					if(e instanceof HttpException
							|| e instanceof SocketTimeoutException
							|| e instanceof ConnectException)
					{
						return true;
					}
					return false;
				}
			});
		} catch (OpenCircuitException e) {
			logger.error("与智能平台服务器通信暂停....");
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return result;
	}

	/**
	 * 处理Post类型请求
	 * 
	 * @param url
	 *            请求地址
	 * @param jsonData
	 *            请求数据
	 */
	public static String innerHttpPostData(String url, JSONObject jsonData)
			throws Exception {
		PostMethod post = null;
		String errMessage = "";
		String resultStr = "";
		post = new PostMethod(url);
		try {
			// jsonData must be non-null; its toString is sent as a UTF-8 application/json body.
			RequestEntity entity = new StringRequestEntity(jsonData.toString(),
					"application/json", "utf-8");
			post.setRequestEntity(entity);
			// A fresh HttpClient is built on every call; nothing is pooled or reused between
			// requests.
			HttpClient client = new HttpClient();
			client.executeMethod(post);
			int statusCode = post.getStatusCode();
			// Only exactly 200 counts as success; any other status, e.g. 201 or 500, leaves
			// resultStr empty and only logs a message, so callers cannot tell a failed status from
			// an empty body.
			if (statusCode != 200) {
				errMessage = "智能平台系统返回错误的状态码:" + statusCode;
			} else {
				resultStr = post.getResponseBodyAsString();
			}
		} catch (Exception e) {
			errMessage = "EKP系统 post数据发生异常,异常信息:" + e.getMessage();
			logger.debug(e);
			// The exception is rethrown unchanged so the breaker wrapper can classify it by type.
			throw e;
		} finally {
			// Runs on both success and failure, so the connection is released even when
			// executeMethod throws.
			post.releaseConnection();
		}

		if (StringUtil.isNotNull(errMessage)) {
			resultStr = "";
			logger.debug(errMessage);
		}
		return resultStr;
	}

	/**
	 * Mirrors innerHttpPostData for a bodiless GET: 200 returns the body, any other status returns
	 * an empty string, and exceptions are rethrown after a debug log.
	 */
	public static String innerHttpGetData(String url) throws Exception {
		GetMethod post = null;
		String errMessage = "";
		String resultStr = "";
		post = new GetMethod(url);
		try {
			HttpClient client = new HttpClient();
			client.executeMethod(post);
			int statusCode = post.getStatusCode();
			if (statusCode != 200) {
				errMessage = "智能平台系统返回错误的状态码:" + statusCode;
			} else {
				resultStr = post.getResponseBodyAsString();
			}
		} catch (Exception e) {
			errMessage = "EKP系统 post数据发生异常,异常信息:" + e.getMessage();
			logger.debug(e);
			throw e;
		} finally {
			post.releaseConnection();
		}

		if (StringUtil.isNotNull(errMessage)) {
			resultStr = "";
			logger.debug(errMessage);
		}
		return resultStr;
	}

	/**
	 * 处理HTTPS的Post类型请求
	 * 
	 * @param requestUrl
	 *            请求地址
	 * @param jsonData
	 *            请求数据
	 */
	public static Object httpsPostData(final String requestUrl,
			final JSONObject jsonData) throws Exception {
		Object result = null;
		try {
			// Delegates to innerHttpsPostData with the same three breaker failure types, so the
			// KmssRuntimeException thrown there for a non-200 status does not count as one.
			result = breaker.execute(new ProtectedAction() {
				@Override
				public Object execute() throws Exception {
					return innerHttpsPostData(requestUrl, jsonData);
				}

				@Override
				public boolean isBreakException(Exception e) {
					if(e instanceof HttpException
							|| e instanceof SocketTimeoutException
							|| e instanceof ConnectException)
					{
						return true;
					}
					return false;
				}
			});
		} catch (OpenCircuitException e) {
			logger.error("与智能平台服务器通信暂停....");
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return result;
	}

	public static String innerHttpsPostData(String requestUrl,
			JSONObject jsonData) throws Exception {
		HttpsURLConnection httpUrlConn = null;
		String errMessage = "";
		String resultStr = "";
		try {

			// The SSL context is initialised with MyX509TrustManager instead of the platform
			// default trust managers, and a new context is built on every call.
			TrustManager[] tm = { new MyX509TrustManager() };
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, tm, new SecureRandom());
			// 从上述SSLContext对象中得到SSLSocketFactory对象
			SSLSocketFactory ssf = sslContext.getSocketFactory();

			URL url = new URL(requestUrl);
			httpUrlConn = getHttpsURLConnection(url);
			httpUrlConn.setSSLSocketFactory(ssf);

			httpUrlConn.setDoOutput(true);
			httpUrlConn.setDoInput(true);
			httpUrlConn.setUseCaches(false);

			// The verifier only delegates each check to HttpsURLConnection's default hostname
			// verifier.
			httpUrlConn.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier()
							.verify(hostname, session);
				}
			});
			httpUrlConn.setRequestProperty("Content-Type", "application/json");
			// Connect and read timeouts are each 30000 ms (30 s); when one expires,
			// SocketTimeoutException is thrown, which the breaker wrapper counts as a failure.
			httpUrlConn.setConnectTimeout(30000);
			httpUrlConn.setReadTimeout(30000);
			httpUrlConn.setRequestMethod("POST");
			// A null jsonData sends no body at all rather than the text null.
			if (null != jsonData) {
				OutputStream outputStream = httpUrlConn.getOutputStream();
				// 注意编码格式，防止中文乱码
				outputStream.write(jsonData.toString().getBytes("UTF-8"));
				outputStream.close();
			}
			// The input stream is opened before the status is read; HttpURLConnection throws
			// IOException here for a status of 400 or above, so the non-200 branch below is
			// reached mainly for other 2xx and 3xx codes.
			InputStream inputStream = httpUrlConn.getInputStream();
			int statusCode = httpUrlConn.getResponseCode();
			if (statusCode == 200) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream, "utf-8");
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				StringBuffer buffer = new StringBuffer();
				String str = null;
				// readLine strips line terminators and they are not added back, so a body with the
				// two lines a and b becomes ab.
				while ((str = bufferedReader.readLine()) != null) {
					buffer.append(str);
				}
				bufferedReader.close();
				inputStreamReader.close();
				resultStr = buffer.toString();
			} else {
				errMessage = "智能平台系统返回错误的状态码:" + statusCode;
			}
			inputStream.close();
			inputStream = null;
			// Unlike the HTTP methods, a non-200 status here ends in a KmssRuntimeException, which
			// the catch block below logs and rethrows.
			if (StringUtils.isNotEmpty(errMessage)) {
				logger.info(errMessage);
				KmssMessage message = new KmssMessage(errMessage);
				throw new KmssRuntimeException(message);
			}
		} catch (Exception e) {
			logger.info("httpPostData", e);
			errMessage = "EKP系统 post数据发生异常,请求url:" + requestUrl + " ,\r\n请求参数:"
					+ String.valueOf(jsonData) + "异常信息:" + e.getMessage();
			throw e;
		} finally {
			// disconnect runs whether or not the request failed, so the connection is released on
			// every path.
			if (httpUrlConn != null) {
				httpUrlConn.disconnect();
			}
		}

		if (StringUtil.isNotNull(errMessage)) {
			resultStr = "";
			logger.debug(errMessage);
		}
		return resultStr;
	}

	/**
	 * 处理HTTPS的Get类型请求
	 * 
	 * @param requestUrl
	 *            请求地址
	 * @param outputStr
	 *            需要提交的数据
	 */
	public static Object httpsGetData(final String requestUrl,
			final String outputStr) throws Exception {
		Object result = null;
		try {
			result = breaker.execute(new ProtectedAction() {
				@Override
				public Object execute() throws Exception {
					return innerHttpsGetData(requestUrl, outputStr);
				}

				@Override
				public boolean isBreakException(Exception e) {
					if(e instanceof HttpException
							|| e instanceof SocketTimeoutException
							|| e instanceof ConnectException)
					{
						return true;
					}
					return false;
				}
			});
		} catch (OpenCircuitException e) {
			logger.error("与智能平台服务器通信暂停....");
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return result;
	}

	/**
	 * Same SSL setup and 30 s timeouts as innerHttpsPostData, but the status is read before the
	 * input stream, and a non-200 status returns an empty string instead of throwing.
	 */
	public static String innerHttpsGetData(String requestUrl, String outputStr)
			throws Exception {
		HttpsURLConnection httpUrlConn = null;
		String errMessage = "";
		String resultStr = "";
		try {
			TrustManager[] tm = { new MyX509TrustManager() };
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, tm, new SecureRandom());
			// 从上述SSLContext对象中得到SSLSocketFactory对象
			SSLSocketFactory ssf = sslContext.getSocketFactory();

			URL url = new URL(requestUrl);
			httpUrlConn = getHttpsURLConnection(url);
			httpUrlConn.setSSLSocketFactory(ssf);

			httpUrlConn.setDoOutput(true);
			httpUrlConn.setDoInput(true);
			httpUrlConn.setUseCaches(false);
			httpUrlConn.setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier()
							.verify(hostname, session);
				}
			});
			httpUrlConn.setConnectTimeout(30000);
			httpUrlConn.setReadTimeout(30000);
			httpUrlConn.setRequestMethod("GET");
			// The connection is opened before any body is written; a non-null outputStr is then
			// sent as UTF-8.
			httpUrlConn.connect();
			// 当有数据需要提交时
			if (null != outputStr) {
				OutputStream outputStream = httpUrlConn.getOutputStream();
				// 注意编码格式，防止中文乱码
				outputStream.write(outputStr.getBytes("UTF-8"));
				outputStream.close();
			}
			// Reading the status first does not stop getInputStream from throwing IOException for
			// a status of 400 or above, so such responses still leave through the catch block.
			int statusCode = httpUrlConn.getResponseCode();
			InputStream inputStream = httpUrlConn.getInputStream();
			// 将返回的输入流转换成字符串
			if (statusCode == 200) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream, "utf-8");
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String str = null;
				StringBuffer stringBuffer = new StringBuffer();
				while ((str = bufferedReader.readLine()) != null) {
					stringBuffer.append(str);
				}
				bufferedReader.close();
				inputStreamReader.close();
				resultStr = stringBuffer.toString();

			} else {
				errMessage = "智能平台系统返回错误的状态码:" + statusCode;
			}
			inputStream.close();
			inputStream = null;

		} catch (Exception e) {
			errMessage = "EKP系统 发送Get请求发生异常,请求地址:" + requestUrl + " \r\n异常信息:"
					+ e.getMessage();
			logger.debug(e);
			throw e;
		} finally {
			if (httpUrlConn != null) {
				httpUrlConn.disconnect();
			}
		}
		if (StringUtil.isNotNull(errMessage)) {
			resultStr = "";
			logger.debug(errMessage);
		}
		return resultStr;
	}

	/**
	 * 获取连接
	 */
	private static HttpsURLConnection getHttpsURLConnection(URL url)
			throws IOException {
		// The cast needs an https URL; an http URL opens a connection of another type and fails
		// with ClassCastException.
		return (HttpsURLConnection) url.openConnection();
	}

	public static void resetCircuitBreaker() {
		// The old instance is forced closed first, then replaced by a fresh breaker with the same
		// name, so later calls start from new breaker state.
		breaker.toClosedState();
		breaker = new CircuitBreaker("IntellCircuitBreaker");
	}
}
