/*
 * Reads list-field definitions contributed as plugin extensions for a model and turns them into
 * per-property maps. Extensions are first filtered by their unid parameter matching the requested
 * method, then each survivor becomes a map of column settings keyed by its property name. A
 * semicolon-separated props parameter is parsed into a string map along the way, and a second
 * lookup flattens the resulting property names into one delimited string.
 */
package com.selnotix.kmss.common.rest.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PluginUtil {

	private static final Log logger = LogFactory.getLog(PluginUtil.class);

	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.sys.list.field.config";

	public static final String ITEM_NAME = "field";

	public static final String PARAM_UNID = "unid";
	public static final String PARAM_PROPERTY = "property";

	public static final String PARAM_COL = "col";
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_CONVERTOR = "convertor";
	public static final String PARAM_CONVERTOR_PROPS = "convertorProps";
	public static final String PARAM_PROPS = "props";
	public static final String PARAM_SHOW = "show";
	public static final String PARAM_ORDER = "order";

	public static Map<String, Map<String, Object>> getFields(String modelName, String method) {
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT_ID, modelName, ITEM_NAME );
		// Sized to the extension count, though only extensions whose unid matches the method end
		// up stored here.
		Map<String, Map<String, Object>> fields = new HashMap<String, Map<String, Object>>(extensions.length);
		List<IExtension> canApplyExtensions = new ArrayList<IExtension>(extensions.length);
		for (IExtension extension : extensions) {
			String unid = Plugin.getParamValueString(extension, PARAM_UNID);
			if( unid.equals(method)){
				canApplyExtensions.add(extension);
			}
		}
		// Each entry is keyed by property name, so two matching extensions with the same property
		// leave only the one processed last.
		canApplyExtensions.forEach(fieldExtension -> {

			Map<String, Object> field = new HashMap<String, Object>();
			String propertyName = Plugin.getParamValueString(fieldExtension, PARAM_PROPERTY);
			String propsStr=Plugin.getParamValueString(fieldExtension, PARAM_PROPS);
			if(StringUtil.isNotNull(propsStr)){
				Map<String,String> props=getProps(propsStr);
				field.put(PARAM_PROPS, props);
			}
			field.put(PARAM_PROPERTY, propertyName);
			// The col entry reuses the property parameter, so col and property always hold the
			// same string.
			field.put(PARAM_COL, Plugin.getParamValueString(fieldExtension, PARAM_PROPERTY));
			field.put(PARAM_TITLE, Plugin.getParamValueString(fieldExtension, PARAM_TITLE));
			// Unlike its neighbours, the convertor is fetched as a raw object rather than a
			// string.
			field.put(PARAM_CONVERTOR, Plugin.getParamValue(fieldExtension, PARAM_CONVERTOR));
			field.put(PARAM_CONVERTOR_PROPS, Plugin.getParamValueString(fieldExtension, PARAM_CONVERTOR_PROPS));
			field.put(PARAM_SHOW, Plugin.getParamValueString(fieldExtension, PARAM_SHOW));

			fields.put(propertyName, field);
		});
		return fields;
	}
	
	public static Map<String,String> getProps(String propsStr){
		HashMap<String,String> props=new HashMap<String,String>();
		// A null or empty input gives an empty map rather than null.
		if(StringUtil.isNull(propsStr)){
			return props;
		}
		// 格式：key1:value1;key2:value2
		String[] propItems =propsStr.split(";");
		for (int i = 0; i < propItems.length; i++) {
			String propItem = propItems[i];
			// Pieces without a colon are skipped, and text after a second colon is dropped; for
			// example "width:120;align;a:b:c" yields width=120 and a=b.
			String[] item=propItem.split(":");
			if (item.length < 2) {
				continue;
			}
			// A repeated key keeps the value from its last occurrence.
			props.put(item[0], item[1]);
		}
		return props;
	}

	/**
	 * 排序
	 * 
	 * @param extensions
	 */
	private static void sortByOrder(List<IExtension> extensions) {
		if (!ArrayUtil.isEmpty(extensions)) {
			Collections.sort(extensions, new Comparator<IExtension>() {
				@Override
				public int compare(IExtension o1, IExtension o2) {
					Object obj1 = Plugin.getParamValue(o1, PARAM_ORDER);
					Object obj2 = Plugin.getParamValue(o2, PARAM_ORDER);
					int order1  = 0;
					int order2 = 0;
					if (obj1 instanceof Integer) {
						order1 = ((Integer) obj1).intValue();
						order2 = ((Integer) obj2).intValue();
					} else {
						order1 = Integer.valueOf((String) obj1);
						order2 = Integer.valueOf((String) obj2);
					}
					return order1 - order2;
				}
			});
		}
	}

	public static String getProps(String modelName, String method) {
		Map<String, Map<String, Object>> fields = getFields(modelName, method);
		StringBuffer sb = new StringBuffer();
		// Keys follow HashMap iteration order, which is unspecified, and every key gets a trailing
		// semicolon, e.g. "name;title;".
		fields.forEach( (k, v) -> {
		    sb.append(k).append(";");
        });
		return sb.toString();
	}

}
