/*
 * Keeps the person-search settings in one properties file under the web content path, writing it
 * from a map and reading it back in three ways. saveConfig rewrites the whole file with only the
 * non-empty values, ordered by key. loadConfig returns every entry, getPersonSearchModule splits
 * the module key on semicolons, and relevancePerson reads an on/off switch. Each reader loads the
 * file again on every call, so no state is shared between them apart from the file itself.
 */
package com.selnotix.kmss.sys.ftsearch.util;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.configuration.PropertiesConfiguration;

public class PersonSearchConfigUtil {

	/**
	 * The directory is computed once when the class loads, and every method appends FILE_NAME to
	 * it.
	 */
	public static String ROOT_PATH = ConfigLocationsUtil.getWebContentPath()
			+ "/WEB-INF/KmssConfig/sys/ftsearch/expand/";
	public static String FILE_NAME = "personSearch.properties";

	/**
	 * 保存人员搜索配置内容
	 * 
	 * @param configMap
	 *            配置的map
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static void saveConfig(Map<String, String> configMap)
			throws Exception {
		// A TreeMap sorts the keys so the saved file lists properties in key order; entries with a
		// null or empty value are dropped, so saving a blank value removes that key from the file.
		Map configMap1 = new TreeMap();
		if (!configMap.isEmpty()) {
			for (String key : configMap.keySet()) {
				if (StringUtil.isNotNull(configMap.get(key))) {
					configMap1.put(key, configMap.get(key));
				}
			}
		}
		PropertiesConfiguration p = new PropertiesConfiguration();
		if (!configMap1.isEmpty()) {
			for (Object key : configMap1.keySet()) {
				p.setProperty(String.valueOf(key),
						configMap1.get(String.valueOf(key)));
			}
		}

		// Opening the stream truncates the existing file, so afterwards it holds only the entries
		// passed to this call.
		FileOutputStream outPutStream = new FileOutputStream(ROOT_PATH
				+ FILE_NAME);
		// 保存
		p.save(outPutStream);
		outPutStream.close();
	}

	/**
	 * 获取人员搜索配置内容
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> loadConfig() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// A missing file gives an empty map rather than an error.
		if (!new File(ROOT_PATH + FILE_NAME).exists()) {
			return map;
		}
		InputStream is = null;
		try {
			is = FileUtil.getInputStream(ROOT_PATH + FILE_NAME);
			// 读取
			Properties ps = new Properties();
			ps.load(is);
			Enumeration keys = ps.keys();
			while (keys.hasMoreElements()) {
				String keyName = (String) keys.nextElement();
				map.put(keyName, ps.getProperty(keyName));
			}
		} finally {
			if (is != null)
				is.close();
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public static List<String> getPersonSearchModule() throws Exception {
		List<String> list = new ArrayList<String>();
		Map<String, String> map = new HashMap<String, String>();
		if (!new File(ROOT_PATH + FILE_NAME).exists()) {
			// Unlike loadConfig, a missing file returns null here, while an existing file without
			// the module key returns an empty list.
			return null;
		}
		// 读取
		Properties ps = new Properties();
		InputStream is = FileUtil.getInputStream(ROOT_PATH + FILE_NAME);
		try {
			ps.load(is);
		} finally {
			is.close();
		}
		Enumeration keys = ps.keys();
		while (keys.hasMoreElements()) {
			String keyName = (String) keys.nextElement();
			map.put(keyName, ps.getProperty(keyName));
		}
		String module = map.get("kmss.ftsearch.person.config.module");
		if (StringUtil.isNotNull(module)) {
			// For example "a;b" gives [a, b]; the parts are not trimmed, and they must match
			// plugin module names exactly.
			String moduleArr[] = module.split(";");
			for (int i = 0; i < moduleArr.length; i++) {
				list.add(moduleArr[i]);
			}
			return list;
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public static boolean relevancePerson() {
		// Defaults to true, so a missing file, a read error or any value other than "false" (in
		// any letter case) leaves relevance on.
		boolean flag = true;
		try {
			List<String> list = new ArrayList<String>();
			Map<String, String> map = new HashMap<String, String>();
			if (!new File(ROOT_PATH + FILE_NAME).exists()) {
				return flag;
			}
			// 读取
			Properties ps = new Properties();
			InputStream is = FileUtil.getInputStream(ROOT_PATH + FILE_NAME);
			try {
				ps.load(is);
			} finally {
				is.close();
			}
			Enumeration keys = ps.keys();
			while (keys.hasMoreElements()) {
				String keyName = (String) keys.nextElement();
				map.put(keyName, ps.getProperty(keyName));
			}
			String module = map.get("kmss.ftsearch.person.config.relevance");
			if (StringUtil.isNotNull(module)) {
				if ("false".equalsIgnoreCase(module)) {
					flag = false;
				}
			}
		} catch (Exception e) {
			return flag;
		}
		return flag;
	}
}
