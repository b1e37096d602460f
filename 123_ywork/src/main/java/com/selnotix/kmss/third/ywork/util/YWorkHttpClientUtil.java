/*
 * Sends JSON to a remote service and returns what it answers, or throws KmssRuntimeException on
 * any failure. httpPostData uses commons-httpclient over plain HTTP and unwraps an errcode/data
 * envelope from the response. httpsPostData and httpsGetData open an HttpsURLConnection through an
 * SSLContext built on MyX509TrustManager and return the raw body text. httpsGet is the only call
 * with timeouts and the only one that does not throw on a non-200 status. executeGetBreaker runs
 * httpsGet inside a circuit breaker looked up by name in a static map that every thread shares.
 */
package com.selnotix.kmss.third.ywork.util;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.breaker.CircuitBreaker;
import com.selnotix.kmss.util.breaker.CircuitBreakerConfig;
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
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class YWorkHttpClientUtil {
	private static final Log logger = LogFactory
			.getLog(YWorkHttpClientUtil.class);

	/**
	 * 
	 * @Description: POST数据到Ywork系统
	 * @param url
	 * @param jsonData
	 * @Return: JSONObject
	 */
	public static JSONObject httpPostData(String url, JSONObject jsonData)
			throws Exception {
		String errMessage = "";
		JSONObject resultJson = new JSONObject();
		JSONObject retData = new JSONObject();
		PostMethod post = new PostMethod(url);
		// flag starts true, so a 200 response with an empty body counts as success and yields code
		// 0 with an empty data object.
		boolean flag = true;
		try {
			// The JSON text is sent as the request body, encoded as UTF-8.
			RequestEntity entity = new StringRequestEntity(jsonData.toString(),
					null, "utf-8");
			post.setRequestEntity(entity);
			HttpClient httpClient = new HttpClient();
			httpClient.executeMethod(post);
			int statusCode = post.getStatusCode();
			// Only exactly 200 is accepted; any other status, including other 2xx codes, is
			// treated as a failure.
			if (statusCode != 200) {
				flag = false;
				errMessage = "悦工作系统返回错误的状态码:"
						+ statusCode;
			} else {
				String resultStr = post.getResponseBodyAsString();
				if (StringUtils.isNotEmpty(resultStr)) {
					JSONObject retJson = JSONObject.fromObject(resultStr);
					// getInt throws if errcode is missing or not numeric; the catch below then
					// wraps that exception.
					int retCode = retJson.getInt("errcode");
					if (retCode == 0) {
						flag = true;
						retData = retJson.getJSONObject("data");
					} else {
						flag = false;
						errMessage = retJson.getString("errmsg");
					}

				}

			}

		} catch (Exception e) {
			flag = false;
			errMessage = "EKP系统 post数据发生异常,异常信息:"
					+ e.getMessage();
			// Every exception raised in the try, including JSON parse errors, leaves the method
			// here wrapped in KmssRuntimeException, so the code below only fails for a non-200
			// status or a nonzero errcode.
			throw new KmssRuntimeException(e);
		} finally {
			// Runs on every path, so the connection is released whether the method returns or
			// throws.
			post.releaseConnection();
		}
		// For example, a body of {"errcode":0,"data":{"id":1}} gives {"code":0,"data":{"id":1}}.
		if (flag) {
			resultJson.put("code", 0);
			resultJson.put("data", retData);
			return resultJson;
		} else {
			resultJson.put("code", 400);
			resultJson.put("errMsg", errMessage);
		}
		// The failure text is either the status message or the service's errmsg; a 500 response,
		// for example, throws with a message ending in 500.
		logger.info(errMessage);
		KmssMessage message = new KmssMessage(errMessage);
		throw new KmssRuntimeException(message);

	}

	/**
	 * @param requestUrl
	 *            请求的连接地址
	 * @param jsonData
	 *            提交到url的json串
	 */
	public static Object httpsPostData(String requestUrl, JSONObject jsonData)
			throws Exception {
		String errMessage = "";
		Object resultObject = null;
		HttpsURLConnection httpUrlConn = null;
		InputStream inputStream = null;
		try {
			// 创建SSLContext对象，并使用我们指定的信任管理器初始化
			TrustManager[] tm = { new MyX509TrustManager() };
			// A new SSLContext is built on each call, with no key managers, MyX509TrustManager as
			// its only trust manager and a fresh SecureRandom.
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, tm, new SecureRandom());
			// 从上述SSLContext对象中得到SSLSocketFactory对象
			SSLSocketFactory ssf = sslContext.getSocketFactory();
			URL url = new URL(requestUrl);
			httpUrlConn = (HttpsURLConnection) url
					.openConnection();
			httpUrlConn.setSSLSocketFactory(ssf);
			httpUrlConn.setDoOutput(true);
			httpUrlConn.setDoInput(true);
			httpUrlConn.setUseCaches(false);
			// Each hostname check is passed on to the JVM's default verifier.
			httpUrlConn.setHostnameVerifier(new HostnameVerifier() {

				@Override
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier()
							.verify(hostname, session);
				}

			});
			httpUrlConn.setRequestProperty("Content-Type", "application/json");
			httpUrlConn.setRequestMethod("POST");
			// The body is written only when jsonData is non-null; otherwise the POST goes out with
			// no body.
			if (jsonData != null) {
				OutputStream outputStream = httpUrlConn.getOutputStream();
				outputStream.write(jsonData.toString().getBytes("UTF-8"));
				outputStream.close();
			}
			// getInputStream is called before getResponseCode and throws IOException for 4xx/5xx
			// statuses, so those end in the catch block, not in the else branch.
			inputStream = httpUrlConn.getInputStream();
			int statusCode = httpUrlConn.getResponseCode();
			if (statusCode == HttpsURLConnection.HTTP_OK) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream, "utf-8");
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				StringBuffer buffer = new StringBuffer();
				String str = null;
				// readLine drops line terminators, so a body spread over several lines comes back
				// joined into one line with no newlines.
				while ((str = bufferedReader.readLine()) != null) {
					buffer.append(str);

				}
				bufferedReader.close();
				inputStreamReader.close();// 释放资源
				resultObject = buffer.toString();

			} else {
				errMessage = "悦工作系统返回错误的状态码:"
						+ statusCode;
			}

			// The stream is set to null after it is closed, so the closeQuietly in finally has
			// nothing left to do on the normal path.
			inputStream.close();
			inputStream = null;
			// This exception is thrown inside the try, so the catch below catches it and wraps it
			// again.
			if (StringUtils.isNotEmpty(errMessage)) {
				logger.info(errMessage);
				KmssMessage message = new KmssMessage(errMessage);
				throw new KmssRuntimeException(message);
			}
			return resultObject;

		} catch (Exception e) {
			logger.info("httpPostData", e);
			errMessage = "EKP系统 post数据发生异常,"
					+ "请求url:" + requestUrl + " ,\r\n"
					+ "请求参数:" + String.valueOf(jsonData)
					+ "异常信息:" + e.getMessage();
			// The original exception becomes the cause; the caller gets a KmssRuntimeException
			// whatever went wrong.
			throw new KmssRuntimeException(e);
		} finally {
			// This cleanup runs on success and failure alike, so a stream left open by an
			// exception is closed and the connection is always disconnected.
			IOUtils.closeQuietly(inputStream);
			if (httpUrlConn != null) {
				httpUrlConn.disconnect(); // 关闭连接
			}
		}

	}

	/**
	 * Sends a GET request, optionally carrying outputStr as a UTF-8 body, and returns the response
	 * text; any status other than 200 ends in an exception.
	 */
	public static Object httpsGetData(String requestUrl, String outputStr)
			throws Exception {
		Object resultObject = null;
		String errMessage = "";
		HttpsURLConnection httpUrlConn = null;
		InputStream inputStream = null;
		try {
			// 创建SSLContext对象，并使用我们指定的信任管理器初始化
			TrustManager[] tm = { new MyX509TrustManager() };
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, tm, new SecureRandom());
			// 从上述SSLContext对象中得到SSLSocketFactory对象
			SSLSocketFactory ssf = sslContext.getSocketFactory();
			URL url = new URL(requestUrl);
			httpUrlConn = (HttpsURLConnection) url
					.openConnection();
			httpUrlConn.setSSLSocketFactory(ssf);
			httpUrlConn.setDoOutput(true);
			httpUrlConn.setDoInput(true);
			httpUrlConn.setUseCaches(false);
			httpUrlConn.setHostnameVerifier(new HostnameVerifier() {

				@Override
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier()
							.verify(hostname, session);
				}

			});
			httpUrlConn.setRequestMethod("GET");
			// The connection is opened before the optional body is written, and neither connect
			// nor read has a timeout set.
			httpUrlConn.connect();
			// 当有数据需要提交时
			if (null != outputStr) {
				OutputStream outputStream = httpUrlConn.getOutputStream();
				// 注意编码格式，防止中文乱码
				outputStream.write(outputStr.getBytes("UTF-8"));
				outputStream.close();
			}
			// Here the status is read first, but getInputStream on the next step still throws for
			// error statuses, so the else branch is reached only for codes such as 204 or 3xx.
			int statusCode = httpUrlConn.getResponseCode();
			// 将返回的输入流转换成字符串
			inputStream = httpUrlConn.getInputStream();
			if (statusCode == HttpsURLConnection.HTTP_OK) {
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
				inputStreamReader.close();// 释放资源
				resultObject = stringBuffer.toString();
			} else {
				errMessage = "悦工作系统返回错误的状态码:"
						+ statusCode;
			}

			inputStream.close();
			inputStream = null;
			if (StringUtils.isNotEmpty(errMessage)) {
				logger.info(errMessage);
				KmssMessage message = new KmssMessage(errMessage);
				throw new KmssRuntimeException(message);
			}
			return resultObject;

		} catch (Exception e) {
			logger.info("httpGetData", e);
			errMessage = "EKP系统 发送Get请求发生异常,请求地址:" + requestUrl
					+ " \r\n异常信息:" + e.getMessage();
			// As in the POST method, any failure reaches the caller as KmssRuntimeException, with
			// the cause attached.
			throw new KmssRuntimeException(e);
		} finally {
			IOUtils.closeQuietly(inputStream);
			if (httpUrlConn != null) {
				httpUrlConn.disconnect(); // 关闭连接
			}
		}

	}

	/**
	 * Holds one CircuitBreaker per name; it is read and written only inside the synchronized
	 * static methods below.
	 */
	private static final Map<String, CircuitBreaker> breakers = new HashMap<String, CircuitBreaker>();

	/**
	 * Creates a breaker lazily with the default CircuitBreakerConfig; the same name returns the
	 * same instance until resetCircuitBreaker removes it.
	 */
	public static synchronized CircuitBreaker getCircuitBreaker(String name) {
		CircuitBreaker breaker = breakers.get(name);
		if (breaker == null) {
			CircuitBreakerConfig config = new CircuitBreakerConfig();
			breaker = new CircuitBreaker(name, config);
			breakers.put(name, breaker);
		}
		return breaker;
	}

	/**
	 * 在断路器内执行Get请求
	 * 
	 * @param url
	 * @param name
	 * @return 响应内容
	 * @throws Exception
	 */
	public static String executeGetBreaker(final String url, String name)
			throws Exception {
		try {
			// The breaker is looked up under the class lock, but the request itself runs outside
			// it.
			Object result = getCircuitBreaker(name)
					.execute(new ProtectedAction() {
						@Override
						public Object execute() throws Exception {
							String result = httpsGet(url);
							return result;
						}

						// Tells the breaker which failures count against it: I/O, HTTP protocol,
						// timeout and connect errors do, any other exception does not.
						public boolean isBreakException(Exception e) {
							if ((e instanceof IOException)
									|| (e instanceof HttpException)
									|| (e instanceof SocketTimeoutException)
									|| (e instanceof ConnectException)) {
								return true;
							}
							return false;
						}
					});

			return (String) result;
		} catch (OpenCircuitException e) {
			// Both catch blocks rethrow unchanged, so OpenCircuitException and request failures
			// reach the caller as they are.
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 恢复断路器到初始状态
	 * 
	 * @param name
	 */
	public static synchronized void resetCircuitBreaker(String name) {
		// The breaker is closed and then dropped from the map, so the next getCircuitBreaker call
		// for this name builds a fresh one with the default config.
		getCircuitBreaker(name).toClosedState();
		breakers.remove(name);
	}

	/**
	 * Returns an empty string for a non-200 status that does not throw, for example 204, rather
	 * than raising an error.
	 */
	public static String httpsGet(String requestUrl) throws Exception {
		StringBuffer rtnStr = new StringBuffer();
		// 创建SSLContext对象，并使用我们指定的信任管理器初始化
		TrustManager[] tm = { new MyX509TrustManager() };
		SSLContext sslContext = SSLContext.getInstance("SSL");
		sslContext.init(null, tm, new SecureRandom());
		// 从上述SSLContext对象中得到SSLSocketFactory对象
		SSLSocketFactory ssf = sslContext.getSocketFactory();
		URL url = new URL(requestUrl);
		HttpsURLConnection httpUrlConn = (HttpsURLConnection) url
				.openConnection();
		httpUrlConn.setSSLSocketFactory(ssf);
		httpUrlConn.setDoOutput(true);
		httpUrlConn.setDoInput(true);
		httpUrlConn.setUseCaches(false);
		httpUrlConn.setHostnameVerifier(new HostnameVerifier() {

			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier()
						.verify(hostname, session);
			}

		});
		// Connect and read timeouts are 30 seconds each, so a server that hangs raises
		// SocketTimeoutException, which executeGetBreaker counts as a breaker failure.
		httpUrlConn.setConnectTimeout(30000);
		httpUrlConn.setReadTimeout(30000);
		httpUrlConn.setRequestMethod("GET");
		InputStream inputStream = null;
		try {
			httpUrlConn.connect();
			int statusCode = httpUrlConn.getResponseCode();
			// 将返回的输入流转换成字符串
			inputStream = httpUrlConn.getInputStream();
			if (statusCode == HttpsURLConnection.HTTP_OK) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream, "utf-8");
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String str = null;
				while ((str = bufferedReader.readLine()) != null) {
					rtnStr.append(str);

				}
				bufferedReader.close();
				inputStreamReader.close();// 释放资源
			}
			inputStream.close();
			inputStream = null;
		} finally {
			IOUtils.closeQuietly(inputStream);
			// No catch here: exceptions pass straight to the caller after the stream is closed and
			// the connection is disconnected.
			httpUrlConn.disconnect(); // 关闭连接
		}
		return rtnStr.toString();
	}
}
