/*
 * Loads the module's settings once, during class initialisation, from a properties resource on the
 * class path and copies chosen entries into a static map that getPropertiesValue reads. It also
 * keeps a synchronized in-memory map of corporation objects keyed by string. If the resource is
 * missing or unreadable, the error is printed, the map stays empty and every getPropertiesValue
 * call returns null. The public properties object is shared and can be reloaded by main, but
 * dataMap is filled only once and does not follow later changes.
 */
package com.selnotix.kmss.third.ywork.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 获取友空间配置信息参数
 * 
 */
public class YWorkConfigUtil {
	/** 缓存参数map **/
	private static Map<String, String> dataMap = new HashMap<String, String>();

	/** 缓存已经开通的企业信息map **/
	private static Map<String, Object> cachCorpMap = Collections.synchronizedMap(new HashMap<String, Object>());

	/**
	 * Holds the raw loaded values; keys that are not copied into dataMap can be reached only
	 * through this field.
	 */
	public static Properties properties = new Properties();
	static {
		InputStream confStream = null;
		try {
			// getResourceAsStream returns null when the resource is absent, and Properties.load
			// then throws a NullPointerException, which the catch below prints.
			confStream = YWorkConfigUtil.class.getClassLoader()
					.getResourceAsStream("com/selnotix/kmss/third/ywork/model/YWorkMainConfig.properties");
			properties.load(confStream);

			// 超级管理员token的新增主题添加地址
			String ywork_admin = properties.getProperty("ywork_admin");
			// 开放平台地址
			String ywork_api = properties.getProperty("ywork_api");
			// sso同步地址
			String ywork_baseUrl = properties.getProperty("ywork_baseUrl");
			// sso主题信息状态回调地址
			String ywork_notifyUrl = properties.getProperty("ywork_notifyUrl");
			// sso主题信息状态回调验证标识
			String ywork_isAuth = properties.getProperty("ywork_isAuth");
			// 时间戳
			String ywork_timeStamp = properties.getProperty("ywork_timeStamp");
			// 服务描述内容
			String ywork_serviceDescription = properties.getProperty("ywork_serviceDescription");
			// token获取地址
			String ywork_tokenUrl = properties.getProperty("ywork_tokenUrl");
			// 获取企业友空间版本的的应用
			String ywork_yworkVersionUrl = properties.getProperty("ywork_yworkVersionUrl");

			// 门户消息门户地址
			String ywork_in_manageUrl = properties.getProperty("ywork_in_manageUrl");
			// 应用跳转地址
			String ywork_openAppUrl = properties.getProperty("ywork_openAppUrl");
			// 轻应用appId
			String ywork_wsaccount = properties.getProperty("ywork_wsaccount");
			// 登录回调地址
			String ywork_url = properties.getProperty("ywork_url");
			String ywork_update_url = properties.getProperty("ywork_update_url");
			// 数据回填地址
			String ywork_dataSynch_url = properties.getProperty("ywork_dataSynch_url");

			// 查询是否有权分享数据接口
			String ywork_share_url = properties.getProperty("ywork_share_url");
			// 个人二位码
			String ywork_person_url = properties.getProperty("ywork_person_url");
			// 日志接口统计url
			String ywork_log_count_url = properties.getProperty("ywork_log_count_url");
			String ywork_log_detail_url = properties.getProperty("ywork_log_detail_url");
			String ywork_robotmessage_send_url = properties.getProperty("ywork_robotmessage_send_url");
			String ywork_updateOpenState = properties.getProperty("ywork_updateOpenState");
			String ywork_robot_toviewdetail_url = properties.getProperty("ywork_robot_toviewdetail_url");

			String ywork_admin_yf = properties.getProperty("ywork_admin_yf");
			String ywork_api_yf = properties.getProperty("ywork_api_yf");
			String ywork_platformType = properties.getProperty("ywork_platformType");

			String ywork_dockUrl = properties.getProperty("ywork_dockUrl");
			String ywork_validateUrl = properties.getProperty("ywork_validateUrl");

			// 新版本监听地址过滤表
			String ywork_notify_filterUrl = properties.getProperty("ywork_notify_filterUrl");
			// 新版本监听类型过滤表
			String ywork_notify_filterType = properties.getProperty("ywork_notify_filterType");

			/** 获取服务器时间的接口地址 **/
			String ywork_time = properties.getProperty("ywork_timeUrl");

			// 版本号
			String ywork_version = properties.getProperty("ywork_version");

			// Most entries are stored under their property name, and a property missing from the
			// file is stored with a null value.
			dataMap.put("ywork_admin", ywork_admin);
			dataMap.put("ywork_api", ywork_api);
			dataMap.put("ywork_baseUrl", ywork_baseUrl);
			dataMap.put("ywork_notifyUrl", ywork_notifyUrl);
			dataMap.put("ywork_isAuth", ywork_isAuth);
			dataMap.put("ywork_serviceDescription", ywork_serviceDescription);
			dataMap.put("ywork_timeStamp", ywork_timeStamp);
			dataMap.put("ywork_tokenUrl", ywork_tokenUrl);
			dataMap.put("ywork_yworkVersionUrl", ywork_yworkVersionUrl);

			dataMap.put("ywork_url", ywork_url);
			dataMap.put("ywork_update_url", ywork_update_url);
			dataMap.put("ywork_dataSynch_url", ywork_dataSynch_url);

			dataMap.put("ywork_share_url", ywork_share_url);
			dataMap.put("ywork_person_url", ywork_person_url);

			// These two are stored as full URLs, formed by appending the property to ywork_api. A
			// base of A and a path of /log give A/log, and a missing part is concatenated as the
			// text null.
			dataMap.put("ywork_log_count_url", ywork_api + ywork_log_count_url);
			dataMap.put("ywork_log_detail_url", ywork_api + ywork_log_detail_url);

			dataMap.put("ywork_in_manageUrl", ywork_in_manageUrl);
			dataMap.put("ywork_openAppUrl", ywork_openAppUrl);
			dataMap.put("ywork_wsaccount", ywork_wsaccount);
			dataMap.put("ywork_robotmessage_send_url", ywork_robotmessage_send_url);
			dataMap.put("ywork_updateOpenState", ywork_updateOpenState);
			dataMap.put("ywork_robot_toviewdetail_url", ywork_robot_toviewdetail_url);

			dataMap.put("ywork_api_yf", ywork_api_yf);
			dataMap.put("ywork_admin_yf", ywork_admin_yf);
			dataMap.put("ywork_platformType", ywork_platformType);
			dataMap.put("ywork_dockUrl", ywork_dockUrl);
			dataMap.put("ywork_validateUrl", ywork_validateUrl);

			dataMap.put("ywork_notify_filterUrl", ywork_notify_filterUrl);
			dataMap.put("ywork_notify_filterType", ywork_notify_filterType);

			dataMap.put("ywork_version", ywork_version);
			// The value read from ywork_timeUrl is stored under the key ywork_time, so callers
			// must ask for ywork_time.
			dataMap.put("ywork_time", ywork_time);

		} catch (Exception e) {
			// Errors are only printed, so class initialisation still completes, with dataMap empty
			// if loading failed before the puts.
			e.printStackTrace();
		} finally {
			// The stream is closed even after a failure, and an error while closing is ignored.
			if (confStream != null) {
				try {
					confStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static String getPropertiesValue(String key) {
		// An empty map, which a failed load leaves behind, gives null for every key, the same
		// result as a key that was never stored.
		if (dataMap != null && dataMap.size() > 0) {
			return dataMap.get(key);
		}
		return null;
	}

	/** 获取缓存中的已开通企业信息 **/
	public static Object getCorpFromCachMap(String key) {
		Object obj = null;
		// A null or empty key returns null without reading the map.
		if (cachCorpMap != null && StringUtils.isNotEmpty(key)) {
			obj = cachCorpMap.get(key);
		}
		return obj;
	}

	public static void putCorpToCachMap(String key, Object obj) {
		// No key check is made here, so a null key is stored; because the getter refuses empty
		// keys, such an entry can never be read back.
		cachCorpMap.put(key, obj);
	}

	/**
	 * Loads the same resource through the system class loader into the shared properties object
	 * and reads a few values; dataMap is not refreshed by this.
	 */
	public static void main(String[] args) throws IOException {
		InputStream confStream = ClassLoader.getSystemResourceAsStream("com/selnotix/kmss/third/ywork/model/YWorkMainConfig.properties");
		properties.load(confStream);
		String ywork_baseUrl = properties.getProperty("ywork_baseUrl");
		String ywork_notifyUrl = properties.getProperty("ywork_notifyUrl");
		String ywork_isAuth = properties.getProperty("ywork_isAuth");
		String ywork_timeStamp = properties.getProperty("ywork_timeStamp");
		String ywork_serviceDescription = properties.getProperty("ywork_serviceDescription");

	}
}
