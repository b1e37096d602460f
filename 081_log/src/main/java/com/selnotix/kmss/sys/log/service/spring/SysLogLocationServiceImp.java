/*
 * Resolves an IP address to a location string by calling a configurable HTTP JSON API, after first
 * consulting an in-memory Guava cache. afterPropertiesSet builds the cache and must run before
 * getLocationByIp. The IPv6 loopback address returns a fixed label, and every lookup failure is
 * rethrown as a KmssException.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.log.service.ISysLogLocationService;
import com.selnotix.kmss.util.HttpClientUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.StringUtil;

import java.util.concurrent.TimeUnit;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * 根据IP获取地理位置
 *
 */
public class SysLogLocationServiceImp extends BaseServiceImp implements ISysLogLocationService,InitializingBean {
    private static final Log logger = LogFactory.getLog(SysLogLocationServiceImp.class);
	private Cache<String, String> locationCache;

    @Override
    public void afterPropertiesSet() throws Exception {
        logger.info("locationCache初始化开始.....");
		// The cache is built only if none is set. It holds at most 1000 entries and drops an entry
		// after 10 days without access.
		if (locationCache == null) {
			this.locationCache = CacheBuilder.newBuilder().maximumSize(1000L)
					.expireAfterAccess(10, TimeUnit.DAYS).build();
        }
        Assert.notNull(locationCache, "locationCache初始化开始失败, locationCache is null");
        logger.info("locationCache初始化结束.....");
    }

	/**
	 * The "{}" placeholder is replaced with the IP as given, without encoding. setApi can replace
	 * the whole template.
	 */
	private String api = "http://opendata.baidu.com/api.php?query={}&resource_id=6006&oe=UTF-8&format=json";

	@Override
	public String getLocationByIp(String ip) throws Exception {

		if("0:0:0:0:0:0:0:1".equals(ip))
			return "本机访问";
		// A cached empty string counts as absent, so the lookup falls through to the HTTP call.
		if(StringUtil.isNotNull(locationCache.getIfPresent(ip))){
		    return locationCache.getIfPresent(ip);
        }
		try {
			GetMethod get = HttpClientUtil.createGetMethod(api.replace("{}", ip));
			HttpClient httpClient = HttpClientUtil.createClient();
			// Connecting may take up to 60 seconds and each read up to 30 seconds.
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(60 * 1000);
			httpClient.getHttpConnectionManager().getParams().setSoTimeout(30 * 1000);
			String data = HttpClientUtil.getDataByHttpClient(httpClient, get);
			try {
				JSONObject object = JSONObject.fromObject(data);
				JSONArray array = object.getJSONArray("data");
				// An empty data array gives null; otherwise the first element's location is
				// returned.
				if (array.size() <= 0) {
					return null;
				}
				return ((JSONObject) array.get(0)).getString("location");
			} catch (JSONException je) {
				throw new KmssException(new KmssMessage("连接超时"));
			}
		} catch (Exception e) {
			String msg = "获取百度API失败，请检查服务器是否能正常访问外网资源。如果服务器不能访问外网，请禁用此任务。";
			logger.error(msg);
			throw new KmssException(new KmssMessage(msg), e);
		}
	}

	public void setApi(String api) {
		this.api = api;
	}
}
