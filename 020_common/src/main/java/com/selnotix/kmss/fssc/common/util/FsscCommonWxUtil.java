/*
 * Builds the values a web page needs to sign a JS-API configuration: a timestamp, a nonce, an
 * access token and a jsapi ticket, with the last three joined into one string and hashed with
 * SHA-1. Each value is kept as an FsscBaseCacheConfig row keyed by property name, app type and the
 * timestamp stored in fdRandom, and is fetched again over HTTP only when no usable row is found.
 * The timestamp must be resolved first, because the nonce, token and ticket lookups all use it as
 * their key. A refetch deletes the old rows for that property and adds new ones. The class also
 * downloads enterprise media as Base64 and posts JSON bodies.
 */
package com.selnotix.kmss.fssc.common.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.base.model.FsscBaseCacheConfig;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCacheConfigService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;

/**
 * 费用共享中心 微信util
 * 
 */
public class FsscCommonWxUtil {

	/**
	 * Shared by every static method; stays null until the getter below first runs.
	 */
	private static IFsscBaseCacheConfigService fsscBaseCacheConfigService;

	public static IFsscBaseCacheConfigService
			getFsscBaseCacheConfigService() {
		// The Spring bean is looked up on first use and the same reference is returned on later
		// calls.
		if (fsscBaseCacheConfigService == null) {
			fsscBaseCacheConfigService = (IFsscBaseCacheConfigService) SpringBeanUtil
					.getBean("fsscBaseCacheConfigService");
		}
		return fsscBaseCacheConfigService;
	}

	/**
	 * Never throws in practice: any exception is caught and reported as result "failure", and the
	 * "message" key holds the exception object.
	 */
	public static JSONObject getWxSign(HttpServletRequest request)
			throws Exception {
		JSONObject rtnJson = new JSONObject();
		try {
			// The page URL to be signed; it is appended as given, so it must match the page
			// exactly.
			String url = request.getParameter("url");
			String wxType = request.getParameter("wxType");
			// 获取时间戳
			Long timestamp = getTimestamp(wxType);
			// 获取随机数
			String nonceStr = getNonceStr(String.valueOf(timestamp), wxType);

			// 获取参数 appid secret
			JSONObject paramJson = getAppIdSecret();
			// paramJson carries the request state that getAccessToken and getTicket read back by
			// these key names.
			paramJson.put("timestamp", timestamp);
			paramJson.put("nonceStr", nonceStr);
			paramJson.put("wxType", wxType);

			// 获取access_token
			String accessToken = getAccessToken(paramJson);
			// Must be set before getTicket, because getTicketByWx builds its request URL from this
			// key.
			paramJson.put("access_token", accessToken);

			StringBuilder shaStr = new StringBuilder("jsapi_ticket=");
			String ticket = getTicket(paramJson);
			// The fields go in this fixed order, for example
			// "jsapi_ticket=T&noncestr=abc&timestamp=100&url=u", and the SHA-1 of that whole
			// string is the signature.
			shaStr.append(ticket).append("&noncestr=").append(nonceStr)
					.append("&timestamp=").append(timestamp).append("&url=")
					.append(url);

			String signature = getSHA1Str(shaStr.toString());
			rtnJson.put("nonceStr", nonceStr);
			rtnJson.put("timestamp", timestamp);
			// Falls back to "" when no app id is configured.
			rtnJson.put("appid", paramJson.optString("appid", ""));
			rtnJson.put("signature", signature);
			rtnJson.put("result", "success");
		} catch (Exception e) {
			rtnJson.put("result", "failure");
			rtnJson.put("message", e);
		}
		return rtnJson;
	}

	/**
	 * 获取时间戳
	 * 
	 * @throws Exception
	 */
	public static Long getTimestamp(String wxType) throws Exception {
		// If reading or parsing the cache fails, the exception is passed to the caller.
		Long timestamp = 0L;
		try {
			// A null timestamp drops the fdRandom condition, so any timestamp row for this app
			// type matches and the first one found is used.
			FsscBaseCacheConfig config = getCacheConfig("timestamp", null,
					wxType);
			// Seconds, not milliseconds, to match the stored value and the 7200-second window.
			Long currentTime = System.currentTimeMillis() / 1000;
			// 判断缓存中是否有该时间戳 如果有 并且处于有效期内直接取缓存里的时间戳
			if (config != null
					&& StringUtil.isNotNull(config.getFdValue())
					&& currentTime - Long.parseLong(config.getFdValue()) < 7200) {
				// The stored timestamp is reused while it is under 7200 seconds old; for example,
				// stored 1000 and now 8000 gives 7000, so it is reused, while now 8300 gives 7300
				// and a new one is taken.
				timestamp = Long.parseLong(config.getFdValue());
			} else {
				// The new timestamp is not stored here; it is saved only when getAccessTokenByWx
				// rewrites the cache.
				timestamp = System.currentTimeMillis() / 1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return timestamp;
	}

	/**
	 * 获取随机数
	 * 
	 * @param timestamp
	 *            时间戳
	 * @param wxType
	 *            微信类型
	 * @throws Exception
	 */
	public static String getNonceStr(String timestamp,
			String wxType) throws Exception {
		String nonceStr = "";
		try {
			// The nonce row is looked up by its timestamp in fdRandom, so a timestamp that has
			// just been created finds no row and gets a fresh nonce.
			FsscBaseCacheConfig config = getCacheConfig("nonceStr", timestamp,
					wxType);
			if (config != null && StringUtil.isNotNull(config.getFdValue())) {
				nonceStr = config.getFdValue();
			} else {
				// A 16-character alphanumeric nonce, also left unsaved until getAccessTokenByWx
				// stores it.
				nonceStr = RandomStringUtils.randomAlphanumeric(16);
			}
		} catch (Exception e) {
			// Errors are only printed, so the caller gets "" instead of an exception.
			e.printStackTrace();
		}
		return nonceStr;
	}

	/**
	 * 获取access_token
	 * 
	 * @throws Exception
	 */
	public static String getAccessToken(JSONObject paramJson) throws Exception {
		String accessToken = "";
		try {
			Long currentTime = System.currentTimeMillis() / 1000;
			// Keyed by the same timestamp string, so a new timestamp always misses the cache and
			// leads to a refetch.
			FsscBaseCacheConfig config = getCacheConfig("access_token",
					paramJson.optString("timestamp", ""),
					paramJson.optString("wxType", ""));
			// 判断缓存中是否有该access_token 如果有 并且处于有效期内直接取缓存里的access_token
			if (config != null && config.getFdExpiresIn() != null
					&& currentTime
							- paramJson.optLong("timestamp", 0L) < config
									.getFdExpiresIn()) {
				// Cached only while the seconds since paramJson's timestamp are fewer than
				// fdExpiresIn; for example, timestamp 100, expiry 7200 and now 5000 give 4900, so
				// the cached token is used.
				accessToken = config.getFdValue();
			} else {
				// The refetch also rewrites the timestamp and nonce rows, which is what makes the
				// current pair reusable by later calls.
				accessToken = getAccessTokenByWx(paramJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return accessToken;
	}

	/**
	 * 微信端重新获取access_token
	 * 
	 * @throws Exception
	 */
	public static String getAccessTokenByWx(JSONObject paramJson)
			throws Exception {
		String accessToken = "";
		Long fdExpiresIn = 0L;

		String tokenUrl = "";
		// wxType picks the endpoint: "wx" sends appid and secret, "qywx" sends the same two values
		// as corpid and corpsecret.
		if ("wx".equals(paramJson.optString("wxType", ""))) {
			StringBuilder str = new StringBuilder("https://api.weixin.qq");
			str.append(".com/cgi-bin/token?grant_type=client_credential&app");
			str.append("id=").append(paramJson.optString("appid", ""))
					.append("&secret=")
					.append(paramJson.optString("secret", ""));
			tokenUrl = str.toString();

		} else if ("qywx".equals(paramJson.optString("wxType", ""))) {
			StringBuilder str = new StringBuilder(
					"https://qyapi.weixin.qq.com/cgi-bin/gettoken?corpid=");
			str.append(paramJson.optString("appid", "")).append("&corps")
					.append("ecret=")
					.append(paramJson.optString("secret", ""));
			tokenUrl = str.toString();
		}

		// getData returns null on a non-200 status or an I/O error; the token then stays "" and
		// the expiry 0, and those values are still cached below.
		String result = getData(tokenUrl);
		if (StringUtil.isNotNull(result)) {
			JSONObject data = JSONObject.fromObject(result);
			accessToken = data.optString("access_token", "");
			fdExpiresIn = data.optLong("expires_in", 0L);
		}
		// 如果timestamp过期了 则删除之前的数据
		deleteModelByHql(paramJson.optString("wxType", ""), "timestamp");
		// 更新timestamp
		FsscBaseCacheConfig config = new FsscBaseCacheConfig();
		// The timestamp row records the value in fdValue, fdRandom and fdLastLongTime, so
		// getTimestamp and the keyed lookups find the same value next time.
		config.setFdAppType(paramJson.optString("wxType", ""));
		config.setFdLastLongTime(paramJson.optLong("timestamp"));
		config.setFdProperty("timestamp");
		config.setFdRandom(paramJson.optString("timestamp"));
		config.setFdValue(String.valueOf(paramJson.optLong("timestamp")));
		getFsscBaseCacheConfigService().add(config);

		// 如果nonceStr过期了 则删除之前的数据
		deleteModelByHql(paramJson.optString("wxType", ""), "nonceStr");
		// 更新nonceStr
		config = new FsscBaseCacheConfig();
		config.setFdAppType(paramJson.optString("wxType", ""));
		config.setFdLastLongTime(paramJson.optLong("timestamp"));
		config.setFdProperty("nonceStr");
		config.setFdRandom(paramJson.optString("timestamp"));
		config.setFdValue(paramJson.optString("nonceStr"));
		getFsscBaseCacheConfigService().add(config);
		getFsscBaseCacheConfigService().getBaseDao().getHibernateSession()
				.saveOrUpdate(config);

		// 如果access_token过期了 则删除之前的数据
		deleteModelByHql(paramJson.optString("wxType", ""), "access_token");
		// 更新access_token
		config = new FsscBaseCacheConfig();
		config.setFdAppType(paramJson.optString("wxType", ""));
		config.setFdLastLongTime(paramJson.optLong("timestamp"));
		config.setFdProperty("access_token");
		config.setFdRandom(paramJson.optString("timestamp"));
		// The lifetime in seconds that the token endpoint reported; getAccessToken compares
		// elapsed seconds against it.
		config.setFdExpiresIn(fdExpiresIn);
		getFsscBaseCacheConfigService().add(config);
		config.setFdValue(accessToken);
		getFsscBaseCacheConfigService().getBaseDao().getHibernateSession()
				.saveOrUpdate(config);

		return accessToken;
	}

	/**
	 * Deletes every row with this app type and property, whatever their timestamp; nothing happens
	 * when none match.
	 */
	public static void deleteModelByHql(String wxType, String property)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdAppType=:appType and fdProperty=:property");
		hqlInfo.setParameter("appType", wxType);
		hqlInfo.setParameter("property", property);

		List<FsscBaseCacheConfig> configList = getFsscBaseCacheConfigService()
				.findList(hqlInfo);
		// Rows are removed one at a time through the service.
		for (FsscBaseCacheConfig config : configList) {
			getFsscBaseCacheConfigService().delete(config);
		}

	}

	/**
	 * 获取jsapi_ticket
	 * 
	 * @throws Exception
	 */
	public static String getTicket(JSONObject paramJson) throws Exception {
		String ticket = "";
		try {
			Long currentTime = System.currentTimeMillis() / 1000;
			// Same cache test as getAccessToken, with "jsapi_ticket" rows keyed by the same
			// timestamp.
			FsscBaseCacheConfig config = getCacheConfig("jsapi_ticket",
					paramJson.optString("timestamp", ""),
					paramJson.optString("wxType", ""));
			// 判断缓存中是否有该ticket 如果有 并且处于有效期内直接取缓存里的ticket
			if (config != null && config.getFdExpiresIn() != null
					&& currentTime
							- paramJson.optLong("timestamp", 0L) < config
									.getFdExpiresIn()) {
				ticket = config.getFdValue();
			} else {
				// Needs access_token already in paramJson, since the ticket request URL is built
				// from it.
				ticket = getTicketByWx(paramJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return ticket;
	}

	/**
	 * 获取agent_ticket
	 * 
	 * @throws Exception
	 */
	public static String getAgentTicket(JSONObject paramJson) throws Exception {
		// Unlike getTicket, this catches errors and returns "" instead of rethrowing.
		String ticket = "";
		try {
			Long currentTime = System.currentTimeMillis() / 1000;
			// Agent tickets use their own property name, so they never collide with the jsapi
			// ticket rows.
			FsscBaseCacheConfig config = getCacheConfig(
					"jsapi_ticket_agent",
					paramJson.optString("timestamp", ""),
					paramJson.optString("wxType", ""));
			// 判断缓存中是否有该ticket 如果有 并且处于有效期内直接取缓存里的ticket
			if (config != null && config.getFdExpiresIn() != null
					&& currentTime
							- paramJson.optLong("timestamp", 0L) < config
									.getFdExpiresIn()) {
				ticket = config.getFdValue();
			} else {
				ticket = getAgentTicketByWx(paramJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ticket;
	}

	/**
	 * 微信端重新获取ticket
	 * 
	 * @throws Exception
	 */
	public static String getTicketByWx(JSONObject paramJson) throws Exception {
		String ticket = "";
		Long fdExpiresIn = 0L;
		try {
			String ticketUrl = "";
			// "wx" asks for a ticket of type jsapi, while "qywx" calls the enterprise
			// get_jsapi_ticket path.
			if ("wx".equals(paramJson.optString("wxType", ""))) {
				StringBuilder str = new StringBuilder(
						"https://api.weixin.qq");
				str.append(".com/cgi-bin/ticket/getticket?access_token=");
				str.append(paramJson.optString("access_token", ""))
						.append("&type=jsapi");
				ticketUrl = str.toString();
			} else if ("qywx".equals(paramJson.optString("wxType", ""))) {
				StringBuilder str = new StringBuilder(
						"https://qyapi.weixin");
				str.append(
						".qq.com/cgi-bin/get_jsapi_ticket?access_token=");
				str.append(paramJson.optString("access_token", ""));
				ticketUrl = str.toString();
			}
			String result = getData(ticketUrl);
			if (StringUtil.isNotNull(result)) {
				JSONObject data = JSONObject.fromObject(result);
				ticket = data.optString("ticket", "");
				fdExpiresIn = data.optLong("expires_in", 0L);
			}
		} catch (Exception e) {
			// Fetch and parse errors are swallowed, so the cached row is still replaced, with ""
			// and 0 when the fetch failed.
			e.printStackTrace();
		}

		// 如果ticket过期了 则删除之前的数据
		FsscBaseCacheConfig config = new FsscBaseCacheConfig();
		// Old jsapi_ticket rows for this app type are cleared first, so the row added below is the
		// only one.
		deleteModelByHql(paramJson.optString("wxType", ""), "jsapi_ticket");
		// 更新ticket
		config.setFdAppType(paramJson.optString("wxType", ""));
		config.setFdLastLongTime(paramJson.optLong("timestamp"));
		config.setFdProperty("jsapi_ticket");
		config.setFdRandom(paramJson.optString("timestamp"));
		config.setFdValue(ticket);
		config.setFdExpiresIn(fdExpiresIn);
		getFsscBaseCacheConfigService().add(config);

		return ticket;
	}

	/**
	 * 微信端重新获取agent_ticket
	 * 
	 * @throws Exception
	 */
	public static String getAgentTicketByWx(JSONObject paramJson)
			throws Exception {
		String ticket = "";
		Long fdExpiresIn = 0L;
		try {
			String ticketUrl = "";
			// Only "qywx" gets an agent_config ticket URL; any other type leaves the URL empty.
			if ("qywx".equals(paramJson.optString("wxType", ""))) {
				StringBuilder str = new StringBuilder(
						"https://qyapi.weixin.qq");
				str.append(".com/cgi-bin/ticket/get?access_token=");
				str.append(paramJson.optString("access_token", ""))
						.append("&type=agent_config");
				ticketUrl = str.toString();
			}
			String result = getData(ticketUrl);
			if (StringUtil.isNotNull(result)) {
				JSONObject data = JSONObject.fromObject(result);
				ticket = data.optString("ticket", "");
				fdExpiresIn = data.optLong("expires_in", 0L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unlike the jsapi ticket, an existing row for this timestamp is updated in place, and a
		// new row is added only when none matches.
		FsscBaseCacheConfig config = getCacheConfig("jsapi_ticket_agent",
				paramJson.optString("timestamp", ""),
				paramJson.optString("wxType", ""));
		// 更新ticket
		if (config == null) {
			config = new FsscBaseCacheConfig();
			config.setFdAppType(paramJson.optString("wxType", ""));
			config.setFdLastLongTime(paramJson.optLong("timestamp"));
			config.setFdProperty("jsapi_ticket_agent");
			config.setFdRandom(paramJson.optString("timestamp"));
			config.setFdValue(ticket);
			config.setFdExpiresIn(fdExpiresIn);
			getFsscBaseCacheConfigService().add(config);
		} else {
			config.setFdValue(ticket);
			config.setFdExpiresIn(fdExpiresIn);
			// fdRandom is rewritten with the current timestamp so that the next lookup by that
			// timestamp finds this row.
			config.setFdRandom(paramJson.optString("timestamp"));
			getFsscBaseCacheConfigService().update(config);
		}

		return ticket;
	}

	// 缓存数据
	public static FsscBaseCacheConfig getCacheConfig(String fdProperty,
			String timestamp, String fdAppType) throws Exception {

		HQLInfo hqlInfo = new HQLInfo();
		// A blank timestamp means "match any timestamp"; otherwise the row must carry that
		// timestamp in fdRandom.
		if (StringUtil.isNotNull(timestamp)) {
			hqlInfo.setWhereBlock(
					"fdProperty=:fdProperty and fdAppType=:fdAppType and fdRandom=:fdRandom");
			hqlInfo.setParameter("fdRandom", timestamp);
		} else {
			hqlInfo.setWhereBlock(
					"fdProperty=:fdProperty and fdAppType=:fdAppType");
		}
		hqlInfo.setParameter("fdProperty", fdProperty);
		hqlInfo.setParameter("fdAppType", fdAppType);
		List<FsscBaseCacheConfig> resultList = getFsscBaseCacheConfigService()
				.findList(hqlInfo);
		if (ArrayUtil.isEmpty(resultList)) {
			return null;
		} else {
			// No ordering is set here, so with several matches the first row the query returns is
			// used.
			return resultList.get(0);
		}
	}

	// 获取appid secret参数值
	public static JSONObject getAppIdSecret() throws Exception {
		JSONObject paramJson = new JSONObject();
		// The same configured app id and secret serve both wx and qywx requests.
		paramJson.put("appid", FsscBaseUtil.getSwitchValue("fdAppId"));
		paramJson.put("secret", FsscBaseUtil.getSwitchValue("fdSecret"));
		return paramJson;
	}

	/**
	 * 获取access_token值
	 * 
	 * @param wxType
	 *            类型：wx：微信公众号 qywx:企业微信
	 * 
	 * @throws Exception
	 */
	public static String getToken(String wxType) throws Exception {
		// 获取时间戳
		Long timestamp = getTimestamp(wxType);
		// 获取随机数
		String nonceStr = getNonceStr(String.valueOf(timestamp),
				wxType);

		// 获取参数 appid secret
		JSONObject paramJson = getAppIdSecret();
		// Same preparation as getWxSign but stops at the token; timestamp and token errors reach
		// the caller, nonce errors do not.
		paramJson.put("timestamp", timestamp);
		paramJson.put("nonceStr", nonceStr);
		paramJson.put("wxType", wxType);
		// 获取access_token
		return getAccessToken(paramJson);
	}

	/**
	 * 企业微信端获取本地图片
	 * 
	 * @param request
	 * @return
	 * @throws IOException
	 */
	public static JSONObject getLocalImgData(HttpServletRequest request)
			throws IOException {
		JSONObject rtnObj = new JSONObject();
		CloseableHttpClient httpClient = null;
		CloseableHttpResponse response = null;
		try {
			String serverId = request.getParameter("serverId");
			StringBuilder str = new StringBuilder(
					"https://qyapi.weixin");
			str.append(
					".qq.com/cgi-bin/media/get?access_token=");
			// Gets an enterprise token through the full cache path, then asks for the media item
			// named by the request's serverId.
			str.append(getToken("qywx")).append("&media_id=")
					.append(serverId);
			String mediaUrl = str.toString();

			httpClient = HttpClients.createDefault();
			HttpGet get = new HttpGet(mediaUrl);
			response = httpClient.execute(get);
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					long lenth = entity.getContentLength();
					// Data is returned only when the content length is known; a 200 reply with
					// unknown length gives an object with no "result" key.
					if (lenth != -1) {
						rtnObj.put("result", "success");
						rtnObj.put("data", getBase64FromInputStream(
								entity.getContent()));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			rtnObj.put("result", "failure");
			rtnObj.put("message", e.toString());
		} finally {
			// Both the client and the response are closed on every path, including failure.
			if (httpClient != null) {
				httpClient.close();
			}
			if (response != null) {
				response.close();
			}
		}
		return rtnObj;
	}

	public static String getBase64FromInputStream(InputStream in) {
		byte[] data = null;
		try {
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
			// The stream is read in chunks of at most 100 bytes until read reports the end of the
			// stream.
			byte[] buff = new byte[100]; // buff用于存放循环读取的临时数据

			// in.read(buff, 0, 100) 表示从in中读取数据 每次最多读取 100 bytes
			// swapStream.write(buff, 0, rc) 表示将 buff 中的数据写入到 ByteArrayOutputStream
			// 中
			int rc = 0;
			while ((rc = in.read(buff, 0, 100)) > 0) {
				swapStream.write(buff, 0, rc); // 将读取的输入流写入到输出流
			}
			data = swapStream.toByteArray(); // 输入流转换为字节流
		} catch (IOException e) {
			e.printStackTrace();
			// Read errors are turned into an unchecked exception, and the finally block still
			// closes the stream.
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Base64 output is plain ASCII, so the default charset can decode it.
		return new String(Base64.encodeBase64(data)); // 字节数组转换为Base64字符串
	}

	/**
	 * 访问接口获取数据
	 * 
	 * @param url
	 * @return result
	 * @throws Exception
	 */

	public static String getData(String url) throws Exception {

		String result = null;
		CloseableHttpClient httpClient = null;
		// Built outside the try block, so a malformed URL throws to the caller instead of being
		// printed.
		HttpGet get = new HttpGet(url);
		CloseableHttpResponse response = null;
		try {
			httpClient = HttpClients.createDefault();
			response = httpClient.execute(get);
			// Only a 200 reply yields a body; any other status leaves the result null.
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				result = entityToString(entity);
			}
		} catch (IOException e) {
			// I/O errors are printed and give a null result; other exceptions propagate.
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}
			if (response != null) {
				response.close();
			}
		}
		return result;

	}

	/*
	 * 从返回的Entity中获取Json body
	 * 
	 */
	private static String entityToString(HttpEntity entity)
			throws IOException {
		String result = null;
		if (entity != null) {
			long lenth = entity.getContentLength();
			// Short bodies with a known length under 2048 bytes are decoded in one call; an
			// unknown length (-1) or a longer body is read in 1024-character chunks instead.
			if (lenth != -1 && lenth < 2048) {
				result = EntityUtils.toString(entity, "UTF-8");
			} else {
				InputStreamReader reader1 = new InputStreamReader(entity
						.getContent(), "UTF-8");
				CharArrayBuffer buffer = new CharArrayBuffer(2048);
				char[] tmp = new char[1024];
				int l;
				while ((l = reader1.read(tmp)) != -1) {
					buffer.append(tmp, 0, l);
				}
				result = buffer.toString();
			}
		}
		return result;
	}

	public static String getSHA1Str(String shaStr) throws Exception {

		// The input is encoded with the platform default charset before hashing.
		MessageDigest mDigest = MessageDigest.getInstance("SHA1");
		byte[] result = mDigest.digest(shaStr.getBytes());
		StringBuffer signature = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			// Adding 0x100 forces three hex digits so that substring(1) keeps exactly two; for
			// example, byte 0x0a gives 266, which is "10a" and becomes "0a", so the result is
			// always 40 hex characters.
			signature.append(Integer
					.toString((result[i] & 0xff) + 0x100, 16).substring(1));
		}
		return signature.toString();
	}

	/**
	 * Sends param as a UTF-8 JSON body and returns the reply; any exception is printed and
	 * whatever was read so far, usually "", is returned.
	 */
	public static String PostData(String url, String param) throws Exception {
		OutputStreamWriter out = null;
		BufferedReader in = null;
		String result = "";
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			HttpURLConnection conn = null;

			conn = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0(compatible;MSIE6.0;WindowsNT5.1;SV1)");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.connect();
			// 获取URLConnection对象对应的输出流
			out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
			// 发送请求参数
			out.write(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的ResponseData
			in = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				// readLine strips line breaks, so a reply of several lines comes back joined into
				// one line.
				result += line;
			}
		} catch (Exception e) {
			System.out.println("发送POST请求出现异常！" + e);
			e.printStackTrace();
		} finally {
			// The writer and reader are closed in the same try block, so a failure closing the
			// writer skips closing the reader.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}
}
