/*
 * Reads and writes the search-engine settings kept as properties files under ROOT_PATH.
 * loadOnesearchConfig overlays the editable file on the default file. saveOneSearchConfig rewrites
 * the editable file, and isNewVersion reads one key from the merged result.
 */
package com.selnotix.kmss.third.ftsearch.utils;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.configuration.PropertiesConfiguration;

public class OnesearchConfigUtil {

	/**
	 * The path is resolved once, when the class loads, from the web content path.
	 */
	public static String ROOT_PATH = ConfigLocationsUtil.getWebContentPath()
			+ "/WEB-INF/KmssConfig/third/ftsearch/";

	public static String FILE_NAME = "onesearch.properties";

	/** 默认的搜索引擎配置参数值，配置文件禁止直接修改 **/
	public static String DEFAULT_FILE_NAME = "onesearchDefault.properties";

	/**
	 * @param keyValueArr
	 *            配置信息
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static void saveOneSearchConfig(Map<String, String> keyValueArr)
			throws Exception {
		// Entries that StringUtil.isNotNull rejects are dropped, and the TreeMap writes the rest
		// in sorted key order. The whole file is replaced, so a key missing from keyValueArr
		// disappears from it.
		Map<String, String> saveMap = new TreeMap<String, String>();
		if (!keyValueArr.isEmpty()) {
			for (String key : keyValueArr.keySet()) {
				if (StringUtil.isNotNull(keyValueArr.get(key))) {
					saveMap.put(key, keyValueArr.get(key));
				}
			}
		}

		PropertiesConfiguration p = new PropertiesConfiguration();

		if (!saveMap.isEmpty()) {
			for (String key : saveMap.keySet()) {
				p.setProperty(key, saveMap.get(key));
			}
		}
		FileOutputStream outPutStream = new FileOutputStream(ROOT_PATH
				+ FILE_NAME);
		p.save(outPutStream);
		outPutStream.close();
	}

	/** 读取配置重参数 **/
	public static Map loadOnesearchConfig() throws Exception {
		Map<String, String> map = new HashMap<String, String>();

		Properties dps = new Properties();
		// Without the default file nothing is read, not even the editable file, and an empty map
		// is returned.
		if (!new File(ROOT_PATH + DEFAULT_FILE_NAME).exists()) {
			return map;
		}

		InputStream dis = FileUtil.getInputStream(ROOT_PATH + DEFAULT_FILE_NAME);
		try {
			dps.load(dis);
		} finally {
			dis.close();
		}
		Enumeration e = dps.keys();
		String keyName;
		while (e.hasMoreElements()) {
			keyName = (String) e.nextElement();
			map.put(keyName, dps.getProperty(keyName));
		}
		// Editable values are put after the defaults, so they win. For example, default a=1,b=2
		// and saved b=3 give a=1,b=3.
		if (!new File(ROOT_PATH + FILE_NAME).exists()) {
			return map;
		}
		Properties ps = new Properties();
		InputStream is = FileUtil.getInputStream(ROOT_PATH + FILE_NAME);
		try {
			ps.load(is);
		} finally {
			is.close();
		}
		Enumeration e1 = ps.keys();
		while (e1.hasMoreElements()) {
			keyName = (String) e1.nextElement();
			map.put(keyName, ps.getProperty(keyName));
		}
		return map;
	}

	/**
	 * Whether the search server is the newer one reached over REST: kmss.onesearch.config.version
	 * is "1" (as ElasticsearchHeadAction.isNewVersion reports it); otherwise the transport client.
	 */
	public static boolean isNewVersion() {
		try {
			Object version = loadOnesearchConfig().get("kmss.onesearch.config.version");
			return version != null && "1".equals(version.toString());
		} catch (Exception e) {
			return false;
		}
	}
}
