/*
 * Holds shared constants for tree views and turns a tree view's stored JSON configuration into a
 * MindMapConfig, reporting success as a boolean.
 */
package com.selnotix.kmss.sys.modeling.base.treeview.util;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.modeling.base.business.json.MindMapConfig;
import com.selnotix.kmss.sys.modeling.base.treeview.model.ModelingTreeView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingTreeViewUtil {

	private static Logger logger = LoggerFactory.getLogger(ModelingTreeViewUtil.class);

	public static String CATEGORY_DATETIME = "dateTime";
	public static String CATEGORY_FIELD = "field";
	public static String DATETIME_WEEK = "0";
	public static String DATETIME_DAY = "1";
	public static String TIME_FORMART = "yyyy-MM-dd HH:mm";
	public static String DAY_FORMART = "yyyy-MM-dd";
	private static int M_NAN = -1;
	private static int M_NEQ = 0;
	private static int M_EQ = 1;
	private static int M_LESS = 2;
	private static int M_GREATER = 3;

	public static boolean buildTreeViewConfig(ModelingTreeView treeView, MindMapConfig buildTableConfig) {
		if(treeView == null) {
			return false;
		}
		//基础配置
		String cfgString = treeView.getFdConfig();
		try{
			// buildTableConfig is filled in place rather than returned. Any exception from parsing
			// or from buildMindMapConfig is logged as a warning and reported as false, as is a
			// null tree view.
			JSONObject cfgJSON = JSONObject.parseObject(cfgString);
			buildTableConfig.buildMindMapConfig(cfgJSON);
			return true;
		}catch(Exception e ){
			logger.warn("树形视图数据解析失败", e);
			return false;
		}
	}
}
