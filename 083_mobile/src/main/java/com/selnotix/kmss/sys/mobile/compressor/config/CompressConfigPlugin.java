/*
 * Reads compression task definitions registered as extensions of one extension point and turns
 * each into a CompressTaskInfo. getType maps an extension's name attribute to a task type, js or
 * css. getTaskInfos keeps only extensions with a recognised type. getTaskInfo finds one extension
 * by its name parameter and builds the info without that filter. Both read the extension point
 * again on every call and share no state.
 */
package com.selnotix.kmss.sys.mobile.compressor.config;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

public class CompressConfigPlugin {
	public final static String POINT_ID = "com.selnotix.kmss.sys.mobile.compress";
	public final static String ITEM_INFO = "info";
	public final static String ITEM_INFO_PARAM_NAME = "name";
	public final static String ITEM_INFO_PARAM_TARGETFILE = "targetFile";
	public final static String ITEM_INFO_PARAM_SRCFOLD = "srcFold";
	public final static String ITEM_INFO_PARAM_TINYID = "tinyId";
	public final static String ITEM_INFO_PARAM_TYPE = "type";
	public final static String MPORTLET_ID = "mui-portal-portlets";
	public final static String NAV_ID = "mui-nav";
	
	/**
	 * 根据扩展的name属性获取任务类型， js/css
	 */
	private static String getType(IExtension ext) {
		// This is the extension's own name attribute, not the name parameter read through
		// Plugin.getParamValueString. Matching ignores case, so "CSS-FILE" gives "css", and every
		// other value gives null.
		String name = ext.getAttribute("name");
		if ("js-pkg".equalsIgnoreCase(name)) {
			return "js";
		} else if ("css-pkg".equalsIgnoreCase(name)
				|| "css-file".equalsIgnoreCase(name)) {
			return "css";
		}
		return null;
	}

	public static List<CompressTaskInfo> getTaskInfos() {
		IExtensionPoint point = Plugin.getExtensionPoint(POINT_ID);
		List<CompressTaskInfo> taskInfos = new ArrayList<CompressTaskInfo>();
		// Extensions whose type is null are skipped, so the result may be empty but is never null.
		for (IExtension ext : point.getExtensions()) {
			String type = getType(ext);
			if (type != null) {
				String name = Plugin.getParamValueString(ext,
						ITEM_INFO_PARAM_NAME);
				String targetFile = Plugin.getParamValueString(ext,
						ITEM_INFO_PARAM_TARGETFILE);
				String srcFold = Plugin.getParamValueString(ext,
						ITEM_INFO_PARAM_SRCFOLD);
				String tinyId =  Plugin.getParamValueString(ext,
						ITEM_INFO_PARAM_TINYID);
				CompressTaskInfo taskInfo = new CompressTaskInfo();
				taskInfo.setName(name);
				taskInfo.setTargetFile(targetFile);
				taskInfo.setSrcFold(srcFold);
				taskInfo.setTinyId(tinyId);
				taskInfo.setType(type);
				taskInfos.add(taskInfo);
			}
		}
		return taskInfos;
	}

	/**
	 * Returns the first extension whose name parameter equals name, or null if none does; name
	 * must not be null, since equals is called on it.
	 */
	public static CompressTaskInfo getTaskInfo(String name) {
		IExtensionPoint point = Plugin.getExtensionPoint(POINT_ID);
		for (IExtension ext : point.getExtensions()) {
			if (name.equals(Plugin.getParamValueString(ext,
					ITEM_INFO_PARAM_NAME))) {
				String targetFile = Plugin.getParamValueString(ext,
						ITEM_INFO_PARAM_TARGETFILE);
				String srcFold = Plugin.getParamValueString(ext,
						ITEM_INFO_PARAM_SRCFOLD);
				String tinyId =  Plugin.getParamValueString(ext,
						ITEM_INFO_PARAM_TINYID);
				// Unlike getTaskInfos there is no type filter here, so a match with an
				// unrecognised name attribute yields an info whose type is null.
				String type = getType(ext);
				CompressTaskInfo taskInfo = new CompressTaskInfo();
				taskInfo.setName(name);
				taskInfo.setTargetFile(targetFile);
				taskInfo.setSrcFold(srcFold);
				taskInfo.setTinyId(tinyId);
				taskInfo.setType(type);
				return taskInfo;
			}
		}
		return null;
	}

}
