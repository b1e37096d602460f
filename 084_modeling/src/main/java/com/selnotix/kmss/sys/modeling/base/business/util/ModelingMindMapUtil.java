/*
 * Turns a mind map's stored config string into a fastjson object and hands it to a MindMapConfig
 * to populate. It also holds the node-category and date-granularity codes and the date patterns
 * shared by mind map code.
 */
package com.selnotix.kmss.sys.modeling.base.business.util;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.modeling.base.business.json.MindMapConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingMindMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * 模块视图-思维导图 工具类
 */
public class ModelingMindMapUtil {
	private static Logger logger = LoggerFactory.getLogger(ModelingMindMapUtil.class);

	public static String CATEGORY_DATETIME = "dateTime"; // 构建的时间节点类型

	public static String CATEGORY_FIELD = "field";

	/**
	 * Granularity codes are strings, not ints, so they must be compared with equals.
	 */
	public static String DATETIME_WEEK = "0";

	public static String DATETIME_DAY = "1";

	/**
	 * MM is the month and mm is the minute in these patterns.
	 */
	public static String TIME_FORMART = "yyyy-MM-dd HH:mm";

	public static String DAY_FORMART = "yyyy-MM-dd";

	private static int M_NAN = -1;

	private static int M_NEQ = 0;

	private static int M_EQ = 1;

	private static int M_LESS = 2;

	private static int M_GREATER = 3;

	/**
	 * 解析思维导图的方案，并构建
	 * 
	 * @param mindMap 思维导图实例
	 * @param buildTableConfig  配置类
	 * @return 构建是否成功
	 */
	public static boolean buildMindMapConfig(ModelingMindMap mindMap, MindMapConfig buildTableConfig) {
		// A null mind map fails at once, before its config is read or the config builder is
		// touched.
		if (mindMap == null) {
			return false;
		}

		String cfgString = mindMap.getFdConfig();
		JSONObject cfgJSON = null;
		try {
			// A failure in either parsing or building is caught, logged as a warning and reported
			// only as false. Callers get no exception and cannot tell which step failed.
			cfgJSON = JSONObject.parseObject(cfgString);
			buildTableConfig.buildMindMapConfig(cfgJSON);// 构建配置
			return true;
		} catch (Exception e) {
			logger.warn("思维导图数据解析失败", e);
		}
		return false;
	}
}
