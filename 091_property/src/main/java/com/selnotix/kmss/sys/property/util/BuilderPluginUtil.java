/*
 * Resolves the custom JSP and dictionary builders that modules register on one plugin extension
 * point. Extensions named jspBuilder become list entries holding model name, bean and ext flag;
 * extensions named dictBuilder become model-name-to-bean map entries. Each cache is filled lazily
 * while locked on the collection itself, and the lookup methods scan the filled cache.
 */
package com.selnotix.kmss.sys.property.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.property.builder.dict.IDictBuilder;
import com.selnotix.kmss.sys.property.builder.jsp.IJspBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务模块自定义构建jsp文件与字典的工具类
 * 
 */
public class BuilderPluginUtil {
	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.sys.property.builder.setting";

	/**
	 * 自定义生成JSP的标识
	 */
	private static final String ITEM_NAME_JSP = "jspBuilder";

	/**
	 * 自定义生成字典的标识
	 */
	private static final String ITEM_NAME_DICT = "dictBuilder";

	/**
	 * 模块名称参数
	 */
	public static final String MODEL_NAME = "modelName";

	/**
	 * 构建类的参数名
	 */
	public static final String PARAM_NAME_BEAN = "bean";
	
	/**
	 * 是不是扩展类型的标识
	 */
	public static final String PARAM_NAME_EXT = "ext";

	/**
	 * Shared cache; each map has the keys MODEL_NAME, PARAM_NAME_BEAN and PARAM_NAME_EXT, and one
	 * model may appear twice, once per ext value.
	 */
	private static List<Map<String, Object>> jspBuilder = new ArrayList<Map<String, Object>>();

	private static List<Map<String, Object>> getJspBuilder() {
			synchronized (jspBuilder) {
				// Emptiness is the only "not loaded" signal, so when no jspBuilder extension
				// exists the extension point is scanned again on every call.
				if (jspBuilder.isEmpty()) {
					IExtensionPoint point = Plugin
							.getExtensionPoint(EXTENSION_POINT_ID);
					IExtension[] extensions = point.getExtensions();
					for (IExtension extension : extensions) {
						if (ITEM_NAME_JSP.equals(extension.getAttribute("name"))) {

							Map<String, Object> params = new HashMap<String, Object>();
							params.put(MODEL_NAME, extension.getModel());
							params.put(PARAM_NAME_BEAN, Plugin.getParamValue(
									extension, PARAM_NAME_BEAN));
							params.put(PARAM_NAME_EXT, Plugin.getParamValue(
									extension, PARAM_NAME_EXT));
							jspBuilder.add(params);
						}
					}
				}
			}
		// The shared list itself is returned, not a copy, and callers iterate it outside the lock.
		return jspBuilder;
	}

	/**
	 * 根据模块名取得该模块自定义构建jsp的类的实例
	 * 
	 * @param fdModelName
	 * @param isExt
	 * @return
	 */
	public static IJspBuilder getJspBuilderByModelName(String fdModelName,boolean isExt) {
		List<Map<String, Object>> jspBuilderList = getJspBuilder();
		for (Map<String, Object> jspBuilderMap : jspBuilderList) {
			// The cast assumes getModel gave a non-null String; an entry with a null model would
			// throw here.
			if (((String) jspBuilderMap.get(MODEL_NAME)).equals(fdModelName)) {
				Boolean ext = (Boolean) jspBuilderMap.get(PARAM_NAME_EXT);
				if(ext == null)
				{
					ext = false;
				}
				// The first entry in extension order wins. Example: entries (m, ext absent) then
				// (m, ext true) with isExt true: the first becomes false and is skipped, and the
				// second bean is returned.
				if(isExt == ext){
					return (IJspBuilder) jspBuilderMap.get(PARAM_NAME_BEAN);
				}
			}
		}
		return null;
	}

	private static Map<String, Object> dictBuilder = new HashMap<String, Object>();

	private static Map<String, Object> getDictBuilder() {
			synchronized (dictBuilder) {
				if (dictBuilder.isEmpty()) {
					IExtensionPoint point = Plugin
							.getExtensionPoint(EXTENSION_POINT_ID);
					IExtension[] extensions = point.getExtensions();
					for (IExtension extension : extensions) {
						if (ITEM_NAME_DICT
								.equals(extension.getAttribute("name"))) {
							// A later dictBuilder extension for the same model replaces the
							// earlier bean in the map.
							dictBuilder.put(extension.getModel(), Plugin
									.getParamValue(extension, PARAM_NAME_BEAN));
						}
					}
				}
			}
		return dictBuilder;
	}

	/**
	 * 根据模块名取得自定义构建字典的类的实例
	 * 
	 * @param fdModelName
	 * @return
	 */
	public static IDictBuilder getDictBuilderByModelName(String fdModelName) {
		Map<String, Object> dictBuilderMap = getDictBuilder();
		// A model with no registered dictionary builder yields null, and callers must handle that.
		if (dictBuilderMap.containsKey(fdModelName))
			return (IDictBuilder) dictBuilderMap.get(fdModelName);
		return null;
	}

}
