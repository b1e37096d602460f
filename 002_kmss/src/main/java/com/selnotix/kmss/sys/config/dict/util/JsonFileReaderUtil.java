/*
 * Static helpers that read a UTF-8 text file and turn its content into a json-lib JSONObject.
 * getJsonFromFile builds on readFile.
 */
package com.selnotix.kmss.sys.config.dict.util;

import java.io.File;
import java.nio.charset.StandardCharsets;

import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读取json配置文件（UTF-8）
 */
public class JsonFileReaderUtil {

	private static final Logger logger = LoggerFactory.getLogger(JsonFileReaderUtil.class);

	/**
	 * 读取文件全文，文件不存在或读取失败时返回null
	 */
	public static String readFile(String path) {
		File file = new File(path);
		// A missing path or a directory yields null without logging; only read errors are logged.
		if (!file.isFile()) {
			return null;
		}
		try {
			return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
		} catch (Exception e) {
			logger.error("读取文件" + path + "时发生错误", e);
			return null;
		}
	}

	/**
	 * 读取json文件为JSONObject，文件不存在或为空时返回null
	 */
	public static JSONObject getJsonFromFile(String path) {
		String content = readFile(path);
		if (content == null || content.trim().length() == 0) {
			return null;
		}
		// 去掉UTF-8的BOM头
		if (content.charAt(0) == '\uFEFF') {
			content = content.substring(1);
		}
		return JSONObject.fromObject(content);
	}
}
