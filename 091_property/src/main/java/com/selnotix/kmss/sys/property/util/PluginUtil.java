/*
 * Reads plugin extension points once and caches each extension's parameters as a list of maps,
 * then answers lookups by scanning those lists. Extensions named "filter" fill one list, and
 * extensions named "define" fill another that is sorted with MapOrderComparator once it is loaded.
 * The public getters match entries by bean name, model name, type or display type, and the first
 * match in list order wins. The define-type map is built from the sorted define list, so it keeps
 * the same order. A separate lazy step, guarded by a volatile flag, passes each "setting"
 * extension to the matching PropPluginEnum plugin before get returns that plugin's result.
 */
package com.selnotix.kmss.sys.property.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.property.builder.dict.IDictPropBuilder;
import com.selnotix.kmss.sys.property.builder.jsp.ITagBuilder;
import com.selnotix.kmss.sys.property.interfaces.extendsion.ISysPropertyPlugin;
import com.selnotix.kmss.sys.property.interfaces.extendsion.impl.SysPropertyPluginFilterItem;
import com.selnotix.kmss.sys.property.interfaces.extendsion.impl.SysPropertyPluginSettingItem;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginUtil {
	
	/**
	 * Binds each item name of the setting extension point to one plugin instance held by the enum
	 * constant, so every call to get reaches the same instance for the life of the class; loadItem
	 * compares an extension's name attribute with getItem and calls init on that instance.
	 */
	public static enum PropPluginEnum {
		SETTING("setting", new SysPropertyPluginSettingItem()),
		FILTER("filter", new SysPropertyPluginFilterItem()),;
		private String item; 
		private ISysPropertyPlugin sysPropertyPlugin;
		private PropPluginEnum(String item,ISysPropertyPlugin sysPropertyPlugin) {
			this.item = item;
			this.sysPropertyPlugin = sysPropertyPlugin;
		}
		public String getItem() {
			return this.item;
		}
		public ISysPropertyPlugin getSysPropertyPlugin() {
			return this.sysPropertyPlugin;
		}
		
	} 
	
	private static final Logger logger = LoggerFactory.getLogger(PluginUtil.class);
	
	private static final String EXTENSION_POINT_ID_FILTER = "com.selnotix.kmss.sys.property.filter.setting";
	
	private static final String ITEM_NAME_FILTER = "filter";
	
	public static final String MODEL_NAME = "modelName";
	
	public static final String PARAM_NAME_FILTER_BEAN = "filterBean";
	
	public static final String PARAM_NAME_FILTER_TEXT = "text";
	
	public static final String PARAM_NAME_FILTER_DATATYPE = "dataType";
	
	public static final String PARAM_NAME_FILTER_CONFIGFILE = "configFile";
	
	/**
	 * Filled on the first call to getFilters and reused afterwards; while it stays empty, each
	 * call scans the extension point again.
	 */
	private static List<Map<String, Object>> filters = new ArrayList<Map<String,Object>>();
	
	/**
	 * 获取所有过滤器列表
	 * @return
	 */
	public static List<Map<String, Object>> getFilters(){
			// Locking on the list itself stops two first callers from both filling it, which would
			// add every filter twice.
			synchronized (filters) {
				if(filters.isEmpty()) {
					IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID_FILTER);
					for (IExtension extension : point.getExtensions()) {
						// Only extensions whose name attribute is exactly "filter" are kept; any
						// other extension on the same point is skipped.
						if(ITEM_NAME_FILTER.equals(extension.getAttribute("name"))) {
							Map<String,Object> params = new HashMap<String, Object>();
							params.put(MODEL_NAME, extension.getModel());
							// The bean entry is stored as getParamValue returns it, while the text
							// entries use the string form; getFilter later casts the bean entry to
							// String.
							params.put(PARAM_NAME_FILTER_BEAN, Plugin.getParamValue(extension, PARAM_NAME_FILTER_BEAN));
							params.put(PARAM_NAME_FILTER_TEXT, Plugin.getParamValueString(extension, PARAM_NAME_FILTER_TEXT));
							params.put(PARAM_NAME_FILTER_DATATYPE, Plugin.getParamValueString(extension, PARAM_NAME_FILTER_DATATYPE));
							params.put(PARAM_NAME_FILTER_CONFIGFILE, Plugin.getParamValueString(extension, PARAM_NAME_FILTER_CONFIGFILE));
							filters.add(params);
						}
					}
				}
			}
		return filters;
	}
	
	/**
	 * 根据过滤器bean名称获取过滤器对象
	 * @param beanName
	 * @return
	 */
	public static Map<String, Object> getFilter(String beanName) {
		// Scans in load order and returns the first filter whose bean entry equals beanName, or
		// null when none does.
		List<Map<String, Object>> filters = getFilters();
		for (Map<String, Object> filter : filters) {
			String filterBean = (String) filter.get(PARAM_NAME_FILTER_BEAN);
			if(filterBean.equals(beanName)) {
				return filter;
			}
		}
		return null;
	}
	
	private static final String EXTENSION_POINT_ID_DEFINE = "com.selnotix.kmss.sys.property.define.setting";
	
	private static final String ITEM_NAME_DEFINE = "define";
	
	public static final String PARAM_NAME_DEFINE_TYPE = "type";
	
	public static final String PARAM_NAME_DEFINE_TYPETEXT = "typeText";
	
	public static final String PARAM_NAME_DEFINE_DISPLAYTYPE = "displayType";
	
	public static final String PARAM_NAME_DEFINE_DISPLAYTYPETEXT = "displayTypeText";
	
	public static final String PARAM_NAME_DEFINE_PREVIEWIMAGE = "previewImage";
		
	public static final String PARAM_NAME_DEFINE_CONFIGFILE = "configFile";
	
	public static final String PARAM_NAME_DEFINE_PARAM = "param";
	
	public static final String PARAM_NAME_DEFINE_ORDER = "order";
	
	public static final String PARAM_NAME_DEFINE_TAGBUILDER = "tagBuilder";
	
	public static final String PARAM_NAME_DEFINE_DICTPROPBUILDER = "dictPropBuilder";
	
	private static List<Map<String, Object>> defines = new ArrayList<Map<String,Object>>();
	
	/**
	 * Uses the same lazy, locked fill as getFilters, but the list is also sorted, so every lookup
	 * below that returns the first match depends on that order.
	 */
	private static List<Map<String, Object>> getDefines(){
			synchronized (defines) {
				if(defines.isEmpty()) {
					IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID_DEFINE);
					for (IExtension extension : point.getExtensions()) {
						if(ITEM_NAME_DEFINE.equals(extension.getAttribute("name"))) {
							Map<String,Object> params = new HashMap<String, Object>();
							params.put(MODEL_NAME, extension.getModel());
							params.put(PARAM_NAME_DEFINE_TYPE, Plugin.getParamValue(extension, PARAM_NAME_DEFINE_TYPE));
							params.put(PARAM_NAME_DEFINE_TYPETEXT, Plugin.getParamValue(extension, PARAM_NAME_DEFINE_TYPETEXT));
							params.put(PARAM_NAME_DEFINE_DISPLAYTYPE, Plugin.getParamValueString(extension, PARAM_NAME_DEFINE_DISPLAYTYPE));
							params.put(PARAM_NAME_DEFINE_DISPLAYTYPETEXT, Plugin.getParamValueString(extension, PARAM_NAME_DEFINE_DISPLAYTYPETEXT));
							params.put(PARAM_NAME_DEFINE_PREVIEWIMAGE, Plugin.getParamValueString(extension, PARAM_NAME_DEFINE_PREVIEWIMAGE));
							params.put(PARAM_NAME_DEFINE_CONFIGFILE, Plugin.getParamValueString(extension, PARAM_NAME_DEFINE_CONFIGFILE));
							params.put(PARAM_NAME_DEFINE_PARAM, Plugin.getParamValueString(extension, PARAM_NAME_DEFINE_PARAM));
							params.put(PARAM_NAME_DEFINE_ORDER, Plugin.getParamValue(extension, PARAM_NAME_DEFINE_ORDER));
							params.put(PARAM_NAME_DEFINE_TAGBUILDER, Plugin.getParamValue(extension, PARAM_NAME_DEFINE_TAGBUILDER));
							params.put(PARAM_NAME_DEFINE_DICTPROPBUILDER, Plugin.getParamValue(extension, PARAM_NAME_DEFINE_DICTPROPBUILDER));
							defines.add(params);
						}
					}
					// The sort sits inside the empty check, so it runs once, right after the list
					// is filled.
					Collections.sort(defines, MapOrderComparator.INSTANCE);
				}
			}
		return defines;
	}
	
	/**
	 * 根据显示类型获取对应的param配置
	 * @param displayType
	 * @return
	 */
	public static String getDefinesJs(String displayType){
		// Starts as an empty string, so a displayType with no match yields "" rather than null.
		String returnStr = "";
		List<Map<String, Object>> list = getDefines();
		for (Map<String, Object> map : list) {
			String displaytype = (String) map.get(PARAM_NAME_DEFINE_DISPLAYTYPE);
			// Only the display type is compared and the data type is ignored, so the first define
			// in sorted order with this display type supplies the param string.
			if(displaytype.equals(displayType)){
				returnStr = (String) map.get(PARAM_NAME_DEFINE_PARAM);
				break;
			}
		}
		return returnStr;
	}
	
	/**
	 * Insertion order is kept, and it follows the sorted define list.
	 */
	private static Map<String, String> defineType = new LinkedHashMap<String, String>();
	
	/**
	 * 获取自定属性类型集合
	 * @return
	 */
	public static Map<String, String> getDefineType(){
			synchronized (defineType) {
				if(defineType.isEmpty()) {
					for (Map<String, Object> define : getDefines()) {
						// When several defines share a type, only the first one's type text is
						// kept; for example, defines (Text, EQ) and then (Text, LIKE) produce one
						// Text entry with the text of the first.
						if(!defineType.containsKey((String)define.get(PARAM_NAME_DEFINE_TYPE))){
							defineType.put((String)define.get(PARAM_NAME_DEFINE_TYPE)
									, (String)define.get(PARAM_NAME_DEFINE_TYPETEXT));
						}
					}
				}
			}
		return defineType;
	}
	
	/**
	 * 根据自定义属性的类型获取显示类型
	 * @param type
	 * @return
	 */
	public static Map<String, String> getDefineDisplayTypeByType(String type){
		// Built fresh on each call and not cached, unlike defineType.
		Map<String, String> defineDisplayType = new LinkedHashMap<String, String>();
		for (Map<String, Object> define : getDefines()) {
			// Among the defines of the given type, the first display text seen for each display
			// type is kept.
			if(((String)define.get(PARAM_NAME_DEFINE_TYPE)).equals(type) && !defineDisplayType.containsKey((String)define.get(PARAM_NAME_DEFINE_DISPLAYTYPE))){
				defineDisplayType.put((String)define.get(PARAM_NAME_DEFINE_DISPLAYTYPE)
						, (String)define.get(PARAM_NAME_DEFINE_DISPLAYTYPETEXT));
			}
		}
		return defineDisplayType;
		
	}
	
	/**
	 * 根据类型和显示定义获取自定义属性器属性
	 * @param type
	 * @param displayType
	 * @return
	 */
	public static Map<String, Object> getDefine(String type, String displayType){
		// Returns the first define in sorted order that matches both type and displayType, or
		// null.
		List<Map<String, Object>> defines = getDefines();
		for (Map<String, Object> define : defines) {
			if(((String)define.get(PARAM_NAME_DEFINE_TYPE)).equals(type) 
					&& ((String)define.get(PARAM_NAME_DEFINE_DISPLAYTYPE)).equals(displayType)){
				return define;
			}
		}
		return null;
	}
	
	/**
	 * 统一类型,转成显示类型的type
	 */
	private static String getDefineType(String type) {
		String _type = type;
		// Date and Time share the DateTime defines, so a lookup for ("Date", "EQ") searches
		// ("DateTime", "EQ"); any other type passes through unchanged.
		if ("Date".equals(type) || "Time".equals(type)) {
			_type = "DateTime";
		}
		return _type;
	}
	
	/**
	 * 根据类型与显示方式获取显示类型的文案，如果没有找到则返回null
	 * @param type
	 * @param displayType
	 * @return
	 */
	public static String getDefineDisplayTypeText(String type, String displayType){
		String _type = getDefineType(type);
		Map<String, Object> define = getDefine(_type, displayType);
		if(define != null) {
			return (String)define.get(PARAM_NAME_DEFINE_DISPLAYTYPETEXT);
		}
		return null;
	}
	
	/**
	 * 根据类型或默认第一个的属性
	 * @param type
	 * @return
	 */
	public static Map<String, Object> getDefaultDefine(String type){
		List<Map<String, Object>> defines = getDefines();
		// When StringUtil.isNull holds for type, the first define in sorted order is returned;
		// otherwise the first define of that type is returned, and an empty list or no match gives
		// null.
		if(defines != null && !defines.isEmpty()) {
			if(StringUtil.isNull(type)) {
				return defines.get(0);
			}else {
				for (Map<String, Object> define : defines) {
					if(((String)define.get(PARAM_NAME_DEFINE_TYPE)).equals(type)){
						return define;
					}
				}
			}
		}
		return null;
	}
	
	public static ITagBuilder getTagBuilder(String modelName, String type, String displayType) {
		List<Map<String, Object>> defineList = getDefines();
		for (Map<String, Object> defineMap : defineList) {
			// A stored model name of "*" matches any modelName; otherwise it must equal modelName,
			// and type and display type must also both match. The first match decides even when
			// its tagBuilder entry is null.
			if(("*".equals((String)defineMap.get(MODEL_NAME)) || ((String)defineMap.get(MODEL_NAME)).equals(modelName)) 
					&& ((String)defineMap.get(PARAM_NAME_DEFINE_TYPE)).equals(type)
					&& ((String)defineMap.get(PARAM_NAME_DEFINE_DISPLAYTYPE)).equals(displayType)){
				if(logger.isDebugEnabled()){
					logger.debug("模块：" + modelName + "，类型：" + type + "，显示模式：" + displayType + " 使用自定义的tag生成器");
				}
				return (ITagBuilder)defineMap.get(PARAM_NAME_DEFINE_TAGBUILDER);
			}
		}
		return null;
	}
	
	public static IDictPropBuilder getDictPropBuilder(String modelName, String type, String displayType) {
		List<Map<String, Object>> defineList = getDefines();
		for (Map<String, Object> defineMap : defineList) {
			// Matching is the same as in getTagBuilder, but the dict property builder entry is
			// returned instead.
			if(("*".equals((String)defineMap.get(MODEL_NAME)) || ((String)defineMap.get(MODEL_NAME)).equals(modelName)) 
					&& ((String)defineMap.get(PARAM_NAME_DEFINE_TYPE)).equals(type)
					&& ((String)defineMap.get(PARAM_NAME_DEFINE_DISPLAYTYPE)).equals(displayType)){
				if(logger.isDebugEnabled()){
					logger.debug("模块：" + modelName + "，类型：" + type + "，显示模式：" + displayType + " 使用自定义的属性dict生成器");
				}
				return (IDictPropBuilder)defineMap.get(PARAM_NAME_DEFINE_DICTPROPBUILDER);
			}
		}
		return null;
	}
	
	/**
	 * 标识是否已经加载完毕扩展点
	 */
	private static volatile boolean isload = false;
	
	public static <T> T get(PropPluginEnum pluginEnum) {
		// Double-checked locking: the volatile flag lets later calls skip the lock, and the second
		// check inside stops a thread that waited on the lock from running loadItem again.
		if(!isload) {			
			synchronized (PluginUtil.class) {
				if(!isload) {					
					loadItem();
					// The flag is set even when loadItem returns early because the point is
					// missing or has no extensions, so loading is attempted only once.
					isload = true;
				}
			}
		}
		// The result is returned under an unchecked generic type, so the type the caller assigns
		// it to must match what that plugin produces.
		return pluginEnum.getSysPropertyPlugin().result();
	}
	
	private static void loadItem() {
		String extensionPointId = "com.selnotix.kmss.sys.property.setting";
		IExtensionPoint point = Plugin.getExtensionPoint(extensionPointId);
		// A missing extension point, or an empty extension array below, leaves every plugin
		// without a call to init.
		if(point == null) {
			return;
		}
		IExtension[] allModule = point.getExtensions();
		if(ArrayUtils.isEmpty(allModule)) {
			return;
		}
		for (IExtension extension : allModule) {
			String itemName = extension.getAttribute("name");
			// Each extension goes to at most one plugin, the first constant whose item equals its
			// name attribute; unmatched names are ignored, and a name repeated across extensions
			// calls init on the same plugin once per extension.
			for (PropPluginEnum pluginEnum : PropPluginEnum.values()) {
				if(pluginEnum.getItem().equals(itemName)) {
					pluginEnum.getSysPropertyPlugin().init(extension);
					break;
				}
			}
		}
	}

}
