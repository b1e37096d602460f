/*
 * Discovers business data sources registered under a plugin extension point and caches each one's
 * parameters as a string map. It serves them to a tree selector as a category list and as
 * per-source details, and it resolves a source to the Spring bean that fetches its data.
 * getExtensions fills the shared list on first use, while the by-name lookups check the name map
 * first and then scan the list. Only getExtenionByBeanName adds entries to the name map. The data
 * methods pass the key to the resolved bean and return null when no source matches.
 */
package com.selnotix.kmss.sys.xform.maindata.extend.bean;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsField;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.SysFormRelationAdapta;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 表单模板业务数据接口实现类<br>
 * <b>因为有缓存信息，非新增业务数据源勿更改</b>
 */
public class SysFormBusinessDataControlTreeBean implements IXMLDataBean {

	/**
	 * Extension point scanned by getExtensions; every extension registered here becomes one data
	 * source.
	 */
	private static final String EXTENSION_POINT =
			"com.selnotix.kmss.sys.xform.maindata.extend.businessData"; //$NON-NLS-1$

	private static final String EXTENSION_PARAM_SOURCEUUID = "sourceUUID"; //$NON-NLS-1$

	private static final String EXTENSION_PARAM_SOURCENAME = "sourceName"; //$NON-NLS-1$

	private static final String EXTENSION_PARAM_SOURCEBEAN = "sourceBean"; //$NON-NLS-1$

	private static final String EXTENSION_PARAM_DESCRIPTION = "description"; //$NON-NLS-1$

	private static final String EXTENSION_PARAM_TEMPLATEFILEPATH = "templateFilePath"; //$NON-NLS-1$


	private static final String EXTENSION_PARAM_PARAMSURL = "paramsURL"; //$NON-NLS-1$

	//是否翻页
	private static final String EXTENSION_PARAM_ISSUPPORTPAGE = "isSupportPage"; //$NON-NLS-1$
	//显示顺序
	private static final String EXTENSION_PARAM_ORDER = "order"; //$NON-NLS-1$


	/**
	 * Parameter maps of all registered sources, in the order the plugin registry returns them;
	 * getExtensions fills the list, and no method shown here clears it.
	 */
	private List<Map<String, String>> extenionsCache = new ArrayList<Map<String, String>>(
			16);
	/**
	 * Maps a source bean name to its parameter map. Only getExtenionByBeanName writes to it;
	 * getTemplateFile and getExecutor read it and, on a miss, scan the list without adding the
	 * result.
	 */
	private Map<String, Map<String, String>> extenionsMap = new HashMap<String, Map<String, String>>();


	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>(16);
		// A type of "cate" lists all sources and "func" describes one source; any other value, or
		// none, yields an empty list.
		String type = requestInfo.getParameter("type"); //$NON-NLS-1$
		if ("cate".equals(type)) { //$NON-NLS-1$
			rtnList = executeCate(requestInfo);
		} else if ("func".equals(type)) { //$NON-NLS-1$
			rtnList = executeFunc(requestInfo);
		}
		return rtnList;
	}

	public List<Map<String, String>> executeCate(RequestContext requestInfo) {
		List<Map<String, String>> extensions = getExtensions();
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>(16);
		for (Map<String, String> extension : extensions) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", extension.get(EXTENSION_PARAM_SOURCENAME)); //$NON-NLS-1$
			map.put("value", extension.get(EXTENSION_PARAM_SOURCEBEAN)); //$NON-NLS-1$
			// Each source's value is its bean name, and isAutoFetch is always "0" here.
			map.put("isAutoFetch", "0"); //$NON-NLS-1$ //$NON-NLS-2$
			rtnList.add(map);
		}
		return rtnList;
	}

	public List<Map<String, String>> executeFunc(RequestContext requestInfo) {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>(16);
		// selectId is matched against source bean names; an unknown name gives an empty list.
		String sourceBean = requestInfo.getParameter("selectId"); //$NON-NLS-1$
		Map<String, String> extension = getExtenionByBeanName(sourceBean);
		if (extension != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", extension.get(EXTENSION_PARAM_SOURCENAME)); //$NON-NLS-1$
			map.put("id", extension.get(EXTENSION_PARAM_SOURCEBEAN)); //$NON-NLS-1$
			map.put("description",extension.get(EXTENSION_PARAM_DESCRIPTION)); //$NON-NLS-1$
			map.put("templateFilePath",extension.get(EXTENSION_PARAM_TEMPLATEFILEPATH)); //$NON-NLS-1$
			rtnList.add(map);
		}
		return rtnList;
	}

	public synchronized List<Map<String, String>> getExtensions() {
		// An empty cache triggers a reload, so while no extensions are registered the registry is
		// queried again on every call. The method is synchronized so that concurrent first calls
		// cannot both append to the list.
		if (ArrayUtil.isEmpty(extenionsCache)) {
			IExtension[] extensions = Plugin.getExtensions(
					EXTENSION_POINT, "*"); //$NON-NLS-1$
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					Map<String, String> mapElement = new HashMap<String, String>();
					Object sourceName = Plugin.getParamValue(
							extensions[i], EXTENSION_PARAM_SOURCENAME);
					Object sourceBean = Plugin.getParamValueString(extensions[i],
							EXTENSION_PARAM_SOURCEBEAN);
					Object order = Plugin
							.getParamValue(extensions[i], EXTENSION_PARAM_ORDER);
					Object isSupportPage = Plugin.getParamValue(
							extensions[i], EXTENSION_PARAM_ISSUPPORTPAGE);
					Object paramsURL = Plugin.getParamValue(extensions[i],
							EXTENSION_PARAM_PARAMSURL);
					Object description = Plugin.getParamValue(extensions[i],
							EXTENSION_PARAM_DESCRIPTION);
					Object sourceUUID = Plugin.getParamValue(extensions[i],
							EXTENSION_PARAM_SOURCEUUID);
					Object templateFilePath = Plugin.getParamValue(extensions[i],
							EXTENSION_PARAM_TEMPLATEFILEPATH);
					// A missing uuid, name, bean or paramsURL is stored as "", order defaults to
					// "100" and isSupportPage to "true"; description and templateFilePath are
					// stored as found and may be null.
					mapElement.put(EXTENSION_PARAM_SOURCEUUID,
							sourceUUID == null ? "" : (String)sourceUUID); //$NON-NLS-1$
					mapElement.put(EXTENSION_PARAM_SOURCENAME,
							sourceName == null ? "" : (String) sourceName); //$NON-NLS-1$
					mapElement.put(EXTENSION_PARAM_SOURCEBEAN,
							sourceBean == null ? "" : (String) sourceBean); //$NON-NLS-1$
					// Order is stored as text, and the list is not sorted by it here.
					mapElement.put(EXTENSION_PARAM_ORDER, order == null ? "100"
							: (order + "")); //$NON-NLS-1$
					mapElement.put(EXTENSION_PARAM_DESCRIPTION, (String)description);
					mapElement.put(EXTENSION_PARAM_TEMPLATEFILEPATH, (String)templateFilePath);
					mapElement.put(EXTENSION_PARAM_ISSUPPORTPAGE,
							isSupportPage == null ? "true" : isSupportPage + ""); //$NON-NLS-1$
					mapElement.put(EXTENSION_PARAM_PARAMSURL,
							paramsURL == null ? "" : (String) paramsURL); //$NON-NLS-1$
					extenionsCache.add(mapElement);
				}
			}
		}

		return extenionsCache;
	}

	public Map<String, String> getExtenionByBeanName(String beanName) {
		// A name that was found before returns its cached map, but names that are not found are
		// never cached, so each miss scans the whole list again.
		Map<String, String> extensionCache = extenionsMap.get(beanName);
		if (extensionCache != null) {
			return extensionCache;
		} else {
			List<Map<String, String>> extensions = getExtensions();
			for (Map<String, String> extension : extensions) {
				String sourceBean = extension.get(EXTENSION_PARAM_SOURCEBEAN);
				if (StringUtil.isNotNull(sourceBean)
						&& sourceBean.equals(beanName)) {
					extenionsMap.put(sourceBean, extension);
					return extension;
				}
			}
			return null;
		}
	}

	public File getTemplateFile(String funId){
		// Stays "" when no source matches, and the returned File is then the web content path
		// itself.
		String templateFilePath = "";
		Map<String, String> extensionCache = extenionsMap.get(funId);
		if(extensionCache != null){
			templateFilePath = extensionCache.get(EXTENSION_PARAM_TEMPLATEFILEPATH);
		}else{
			List<Map<String, String>> extensions = getExtensions();
			for (Map<String, String> extension : extensions) {
				String sourceBean = extension.get(EXTENSION_PARAM_SOURCEBEAN);
				if (StringUtil.isNotNull(sourceBean)
						&& sourceBean.equals(funId)) {
					templateFilePath = extension.get(EXTENSION_PARAM_TEMPLATEFILEPATH);
					break;
				}
			}
		}
		// The two strings are joined directly with no separator added: a web content path "/app"
		// and a template path "/tpl/x.xml" give "/app/tpl/x.xml".
		return new File(ConfigLocationsUtil.getWebContentPath() + templateFilePath);
	}



	//通过第三方接口获取业务数据
	public List<List<RelationParamsField>> getData(String key,List<RelationParamsField> searchs, List<RelationParamsField> ins) {
		// Returns null, not an empty list, when the key names no registered source.
		SysFormRelationAdapta executor = getExecutor(key);
		if (executor != null) {
			return executor.getDataForBusinessData(key,searchs,ins);
		}
		return null;
	}

	//通过第三方接口获取业务数据
	public List<List<RelationParamsField>> getData(String key,RelationParamsTemplate paramsTemplate) {
		SysFormRelationAdapta executor = getExecutor(key);
		if (executor != null) {
			return executor.getDataForBusinessData(key,paramsTemplate);
		}
		return null;
	}

	private SysFormRelationAdapta getExecutor(String key){
		String sourceBean = null;
		// Any match has a bean name equal to key, so a found source always resolves to the Spring
		// bean named key; the lookup only confirms that key is registered.
		Map<String, String> extensionCache = extenionsMap.get(key);
		if (extensionCache != null) {
			sourceBean = extensionCache.get(EXTENSION_PARAM_SOURCEBEAN);
		} else {
			List<Map<String, String>> extensions = getExtensions();
			for (Map<String, String> extension : extensions) {
				if (StringUtil.isNotNull(key)
						&& key.equals(extension.get(EXTENSION_PARAM_SOURCEBEAN))) {
					sourceBean = extension.get(EXTENSION_PARAM_SOURCEBEAN);
					break;
				}
			}
		}
		if (StringUtil.isNotNull(sourceBean)) {
			// The bean must extend SysFormRelationAdapta, or this cast throws a
			// ClassCastException.
			return (SysFormRelationAdapta) SpringBeanUtil
					.getBean(sourceBean);
		}
		return null;
	}
}
