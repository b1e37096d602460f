/*
 * Sends HTTP and HTTPS requests to a remote platform and returns the response body as a string.
 * Each public wrapper passes its request to one static circuit breaker through an anonymous
 * ProtectedAction. That action's execute builds the body text and calls an inner method, and its
 * isBreakException marks HttpException, SocketTimeoutException and ConnectException as the
 * failures that matter. Plain HTTP goes through Commons HttpClient, while HTTPS goes through
 * HttpsURLConnection with an SSL context built around MyX509TrustManager and 30-second timeouts.
 * Every wrapper turns any exception, including an open circuit, into a RuntimeException, and
 * resetCircuitBreaker replaces the shared breaker.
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

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds only static methods; the one field that can change is the breaker, and every wrapper reads
 * it.
 */
public class EkpIntellHttpClientUtil {

	private static final Log logger = LogFactory.getLog(EkpIntellHttpClientUtil.class);

	/**
	 * One breaker instance is shared by all wrapper methods, whatever URL or HTTP method they
	 * target.
	 */
	private static CircuitBreaker breaker = new CircuitBreaker(
			"IntellCircuitBreaker");

	/**
	 * Header name that carries the caller's key on every POST, over both HTTP and HTTPS.
	 */
	private static final String X_SERVICE_NAME = "X-SERVICE-NAME";

	/**
	 * Post请求json数据
	 * 
	 * @param url
	 * @param jsonData
	 * @param key
	 * @return
	 */
	public static Object httpPostData(final String url, final JSONObject jsonData,
			final String key) throws Exception {
		Object result = null;
		try {
			// The JSON object is turned into text inside the action, so a null jsonData fails
			// there with a NullPointerException, which isBreakException does not count and the
			// outer catch wraps.
			result = breaker.execute(new ProtectedAction() {
				@Override
				public Object execute() throws Exception {
					String para = jsonData.toString();
					return innerHttpPostData(url, para , key);
				}

				// Only these three network-level types count; a non-200 status from
				// innerHttpPostData arrives as a plain Exception and so returns false here.
				@Override
				public boolean isBreakException(Exception e) {
					if (e instanceof HttpException
							|| e instanceof SocketTimeoutException
							|| e instanceof ConnectException) {
						return true;
					}
					return false;
				}

			});
		} catch (OpenCircuitException e) {
			// Reached when the breaker refuses to run the action; the pause is logged at error
			// level before the exception is wrapped.
			logger.error("与智能平台服务器通信暂停....");
			throw new RuntimeException(e);
		} catch (Exception e) {
			// Every other failure, including the non-200 Exception from the inner call, is
			// rethrown unchecked with the original as its cause, so callers receive
			// RuntimeException from this method.
			throw new RuntimeException(e);
		}
		return result;
	}


	/**
	 * Post请求json数组
	 *
	 * @param url
	 * @param jsonData
	 * @param key
	 * @return
	 */
	public static Object httpPostArrayData(final String url, final JSONArray jsonData,
											  final String key) throws Exception {
		Object result = null;
		try {
			// Same flow as httpPostData, but the body is the array's text, e.g. [{"a":1}] rather
			// than {"a":1}.
			result = breaker.execute(new ProtectedAction() {
				@Override
				public Object execute() throws Exception {
					String para = jsonData.toString();
					return innerHttpPostData(url,para,key);
				}

				@Override
				public boolean isBreakException(Exception e) {
					if (e instanceof HttpException
							|| e instanceof SocketTimeoutException
							|| e instanceof ConnectException) {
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

	/***
	 * Post请求字符串数据
	 * 
	 * @param url
	 * @param data
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static Object httpPostStringData(final String url, final String data,
			final String key) throws Exception {
		Object result = null;
		try {
			// The string is sent unchanged, yet innerHttpPostData labels it application/json, so
			// the caller must supply valid JSON text.
			result = breaker.execute(new ProtectedAction() {
				@Override
				public Object execute() throws Exception {
					return innerHttpPostData(url, data, key);
				}

				@Override
				public boolean isBreakException(Exception e) {
					if (e instanceof HttpException
							|| e instanceof SocketTimeoutException
							|| e instanceof ConnectException) {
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
	 * get请求
	 * 
	 * @param url
	 * @return
	 */
	public static Object httpGetData(final String url) throws Exception {
		Object result = null;
		try {
			// GET variant: innerHttpGetData returns an empty string for a non-200 reply instead of
			// throwing, so such replies reach the caller as an empty result rather than an
			// exception.
			result = breaker.execute(new ProtectedAction() {
				@Override
				public Object execute() throws Exception {
					return innerHttpGetData(url);
				}

				@Override
				public boolean isBreakException(Exception e) {
					if (e instanceof HttpException
							|| e instanceof SocketTimeoutException
							|| e instanceof ConnectException) {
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
	 * 响应post json
	 * 
	 * @param url
	 * @param jsonData
	 * @param key
	 * @return
	 */
	public static String innerHttpPostData(String url, String jsonData, String key)
			throws Exception {
		String errMessage = "";
		String resultStr = "";
		// Created outside the try so that finally can release its connection on every path.
		PostMethod post = new PostMethod(url);
		try {
			RequestEntity entity = new StringRequestEntity(jsonData,
					"application/json", "utf-8");
			post.setRequestEntity(entity);
			// The key parameter becomes the X-SERVICE-NAME header value.
			post.setRequestHeader(X_SERVICE_NAME, key);
			// A new HttpClient is built per call, so no client settings or connections are shared
			// between requests.
			HttpClient httpClient = new HttpClient();
			httpClient.executeMethod(post);
			int statusCode = post.getStatusCode();
			// Any status other than 200, including 201 or 204, counts as failure; the response
			// body becomes the exception message, so the caller sees the server's error text.
			if (statusCode != HttpStatus.SC_OK) {
				errMessage = "智能平台系统返回错误的状态码:" + statusCode;
				throw new Exception(post.getResponseBodyAsString());
			} else {
				resultStr = post.getResponseBodyAsString();
			}
		} catch (Exception e) {
			// The exception is logged at debug level and rethrown unchanged, so the wrapper's
			// isBreakException sees its original type, e.g. a ConnectException.
			errMessage = "EKP系统 post数据发生异常,异常信息:" + e.getMessage();
			logger.debug(e);
			throw e;
		} finally {
			// Frees the connection after both success and failure.
			post.releaseConnection();
		}
		if (StringUtil.isNotNull(errMessage)) {
			resultStr = errMessage;
			logger.debug(errMessage);
		}
		return resultStr;
	}

	/**
	 * 响应get请求
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static String innerHttpGetData(String url) throws Exception {
		String errMessage = "";
		String resultStr = "";
		GetMethod post = new GetMethod(url);
		try {
			HttpClient httpClient = new HttpClient();
			httpClient.executeMethod(post);
			int statusCode = post.getStatusCode();
			// Unlike the POST path, a non-200 status is not thrown. For example, a 404 leaves
			// resultStr as "" with errMessage set, and the check after finally logs it and returns
			// "".
			if (statusCode != HttpStatus.SC_OK) {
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
		// The result is cleared whenever an error was recorded, so a failed GET looks the same to
		// callers as a 200 reply with an empty body.
		if (StringUtil.isNotNull(errMessage)) {
			resultStr = "";
			logger.debug(errMessage);
		}
		return resultStr;
	}

	/**
	 * 向https地址post请求json数据
	 * 
	 * @param requestUrl
	 * @param jsonData
	 * @param key
	 * @return
	 */
	public static Object httpsPostData(final String requestUrl, final JSONObject jsonData,
			final String key) throws Exception {
		Object result = null;
		try {
			// HTTPS counterpart of httpPostData; requestUrl must use the https scheme, because
			// getHttpsURLConnection casts the opened connection to HttpsURLConnection.
			result = breaker.execute(new ProtectedAction() {
				@Override
				public Object execute() throws Exception {
					String para = jsonData.toString();
					return innerHttpsPostData(requestUrl, para, key);
				}

				@Override
				public boolean isBreakException(Exception e) {
					if (e instanceof HttpException
							|| e instanceof SocketTimeoutException
							|| e instanceof ConnectException) {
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
	 * 向https地址post请求数组
	 *
	 * @param requestUrl
	 * @param jsonData
	 * @param key
	 * @return
	 */
	public static Object httpsPostArrayData(final String requestUrl, final JSONArray jsonData,
									   final String key) throws Exception {
		Object result = null;
		try {
			// Array body over HTTPS, with the same breaker and error wrapping as httpsPostData.
			result = breaker.execute(new ProtectedAction() {
				@Override
				public Object execute() throws Exception {
					String para = jsonData.toString();
					return innerHttpsPostData(requestUrl, para, key);
				}

				@Override
				public boolean isBreakException(Exception e) {
					if (e instanceof HttpException
							|| e instanceof SocketTimeoutException
							|| e instanceof ConnectException) {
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
	 * 向https地址post请求
	 * 
	 * @param requestUrl
	 * @param data
	 * @param key
	 * @return
	 */
	public static Object httpsPostStringData(final String requestUrl, final String data,
			final String key) throws Exception {
		Object result = null;
		try {
			// Sends data as given; innerHttpsPostData skips writing a body only when data is null.
			result = breaker.execute(new ProtectedAction() {
				@Override
				public Object execute() throws Exception {
					return innerHttpsPostData(requestUrl, data, key);
				}

				@Override
				public boolean isBreakException(Exception e) {
					if (e instanceof HttpException
							|| e instanceof SocketTimeoutException
							|| e instanceof ConnectException) {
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
	 * https post请求
	 * 
	 * @param requestUrl
	 * @param jsonData
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String innerHttpsPostData(String requestUrl, String jsonData,
			String key) throws Exception {
		String errMessage = "";
		String resultStr = "";
		HttpsURLConnection httpUrlConn = null;
		InputStream inputStream = null;
		try {
			// 创建SSLContext对象，并使用我们指定的信任管理器初始化
			TrustManager[] tm = { new MyX509TrustManager() };
			// A new SSL context is built on each call; the null first argument leaves key managers
			// to the installed providers, and server certificates go to MyX509TrustManager.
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
			// Hostname checks are delegated to the JVM's default verifier, which is looked up at
			// handshake time.
			httpUrlConn.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String s, SSLSession sslsession) {
					return HttpsURLConnection.getDefaultHostnameVerifier()
							.verify(s, sslsession);
				}
			});
			httpUrlConn.setRequestProperty("Content-Type", "application/json");
			httpUrlConn.setRequestProperty(X_SERVICE_NAME, key);
			// Connect and read each time out after 30000 ms; either timeout raises
			// SocketTimeoutException, which the wrappers count as a break exception.
			httpUrlConn.setConnectTimeout(30000);
			httpUrlConn.setReadTimeout(30000);
			httpUrlConn.setRequestMethod("POST");

			// A null body sends a POST with no content; otherwise the text is written as UTF-8
			// bytes, e.g. one Chinese character becomes three bytes.
			if (jsonData != null) {
				OutputStream outputStream = httpUrlConn.getOutputStream();
				outputStream.write(jsonData.getBytes("UTF-8"));
				outputStream.close();
			}
			// The stream is opened before the status is read, and HttpsURLConnection throws an
			// IOException here for status 400 and above, so the check below only sees lower codes.
			inputStream = httpUrlConn.getInputStream();
			int statusCode = httpUrlConn.getResponseCode();
			// A remaining non-200 code such as 201 is thrown as a plain Exception that names the
			// status.
			if (statusCode != HttpStatus.SC_OK) {
				errMessage = "智能平台系统返回错误的状态码:" + statusCode;
				throw new Exception(errMessage);
			}
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String str = null;
			StringBuffer buffer = new StringBuffer();
			// readLine drops line terminators, so a body "a\nb" comes back as "ab".
			while ((str = bufferedReader.readLine()) != null) {
				buffer.append(str);
			}
			bufferedReader.close();
			inputStreamReader.close();
			resultStr = buffer.toString();
			inputStream.close();
			// Nulling the stream keeps finally from closing it a second time.
			inputStream = null;

			if (StringUtils.isNotEmpty(errMessage)) {
				logger.info(errMessage);
				KmssMessage message = new KmssMessage(errMessage);
				throw new KmssRuntimeException(message);
			}
		} catch (Exception e) {
			// The failure is logged at info level with its stack trace and then rethrown as is.
			logger.info("httpPostData", e);
			errMessage = "EKP系统 post数据发生异常,请求url:" + requestUrl
					+ " ,\r\n请求参数:" + jsonData + "异常信息:"
					+ e.getMessage();
			throw e;
		} finally {
			// The connection is disconnected first, then any stream left open by an early failure
			// is closed.
			if (httpUrlConn != null) {
				httpUrlConn.disconnect();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		}

		if (StringUtil.isNotNull(errMessage)) {
			resultStr = "";
			logger.debug(errMessage);
		}

		return resultStr;
	}

	/**
	 * 向https地址get数据
	 * 
	 * @param requestUrl
	 *            注意: 需要拼接参数的url 都需要自行encode
	 * @param outputStr
	 * @return
	 */
	public static Object httpsGetData(final String requestUrl, final String outputStr)
			throws Exception {
		Object result = null;
		try {
			// HTTPS GET through the same breaker; when outputStr is non-null, innerHttpsGetData
			// writes it as a request body.
			result = breaker.execute(new ProtectedAction() {
				@Override
				public Object execute() throws Exception {
					return innerHttpsGetData(requestUrl, outputStr);
				}

				@Override
				public boolean isBreakException(Exception e) {
					if (e instanceof HttpException
							|| e instanceof SocketTimeoutException
							|| e instanceof ConnectException) {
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
	 * httpsGetData请求
	 * 
	 * @param requestUrl
	 * @param outputStr
	 * @return
	 */
	public static String innerHttpsGetData(String requestUrl, String outputStr)
			throws Exception {
		String errMessage = "";
		String resultStr = "";
		HttpsURLConnection httpUrlConn = null;
		try {
			// 创建SSLContext对象，并使用我们指定的信任管理器初始化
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
				@Override
				public boolean verify(String s, SSLSession sslsession) {
					return HttpsURLConnection.getDefaultHostnameVerifier()
							.verify(s, sslsession);
				}
			});
			httpUrlConn.setConnectTimeout(30000);
			httpUrlConn.setReadTimeout(30000);
			httpUrlConn.setRequestMethod("GET");
			// The connection is opened explicitly before any body is written or any status is
			// read.
			httpUrlConn.connect();
			// 注意编码格式，防止中文乱码
			if (outputStr != null) {
				OutputStream outputStream = httpUrlConn.getOutputStream();
				outputStream.write(outputStr.getBytes("UTF-8"));
				outputStream.close();
			}

			// 将返回的输入流转换成字符串
			int statusCode = httpUrlConn.getResponseCode();
			// Here the status is read before the stream, so a 4xx or 5xx reply fails at this call
			// with an IOException, while another code below 400 reaches the else branch.
			InputStream inputStream = httpUrlConn.getInputStream();
			if (statusCode == HttpStatus.SC_OK) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream, "utf-8");
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String str = null;
				StringBuffer stringBuffer = new StringBuffer();
				while ((str = bufferedReader.readLine()) != null) {
					stringBuffer.append(str);
				}
				// 释放资源
				bufferedReader.close();
				inputStreamReader.close();
				resultStr = stringBuffer.toString();
			} else {
				// The code is recorded here, and the check after finally turns it into an empty
				// result, e.g. 204 returns "".
				errMessage = "智能平台系统返回错误的状态码:" + statusCode;
			}

			inputStream.close();
			inputStream = null;

		} catch (Exception e) {
			// The message includes the URL, but only the exception itself is logged at debug level
			// before it is rethrown.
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
	 * 创建java.net.HttpsURLConnection连接对象
	 **/
	private static HttpsURLConnection getHttpsURLConnection(URL url)
			throws IOException {
		// 创建java.net.HttpsURLConnection连接对象
		return (HttpsURLConnection) url
				.openConnection();
	}

	/**
	 * The current breaker is forced closed, then replaced by a new one with the same name. Each
	 * wrapper reads the static field on every call, so later calls start on the new breaker.
	 */
	public static void resetCircuitBreaker() {
		breaker.toClosedState();
		breaker = new CircuitBreaker("IntellCircuitBreaker");
	}

}
