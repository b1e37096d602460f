/*
 * Reads the data-source extensions registered under the template source extension point and turns
 * them into plain maps for callers. getTemplateSourceExtension keeps the extensions for one module
 * and sorts them by their order parameter. It may drop the "ding" source when that source's bean
 * says so. When an extension has a moreURL, it prefixes it with a domain fetched from the bean.
 * Both lookups in that method call the bean's getDataList through reflection, with a
 * RequestContext whose type parameter is set to the domain value. getTemplateSourceExtensionByKey
 * finds one extension by its sourceUUID and returns its raw parameters, bean included.
 */
package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据源插件读取 util
 */
public class SysFormSourcePluginUtil {
	
	// 数据源扩展点
	private static final String POINT = "com.selnotix.kmss.sys.xform.template.source";
	// 数据源名称
	private static final String SOURCE_NAME = "sourceName";
	// 数据源key
	private static final String SOURCE_UUID = "sourceUUID";
	// 数据源对应的Bean
	private static final String SOURCE_BEAN = "sourceBean";
	// 获取数据源对应的跳转地址
	private static final String SOURCE_URL = "sourceURL";
	// 获取查看更多地址
	private static final String MORE_URL = "moreURL";
	// Bean中getDataList方法
	private static final String METHOD = "getDataList";
	// 传参type
	private static final String METHOD_TYPE = "type";
	// 3代表获取域名参数
	private static final String DOMAIN_TYPE_VALUE = "3"; 
	
	
	private static Log logger = LogFactory.getLog(SysFormSourcePluginUtil.class);
	
	/**
	 * 根据模块名去获取数据源插件
	 * @param modelName
	 * @return
	 */
	public static List<Map<String, String>> getTemplateSourceExtension(String modelName) {
		List<Map<String, String>> extList = new ArrayList<Map<String,String>>();
		IExtension[] extensions = Plugin.getExtensionPoint(POINT).getExtensions();
		// 对数据源列表根据order排序
		Arrays.sort(extensions, new Comparator<IExtension>() {
			@Override
			public int compare(IExtension o1, IExtension o2) {
				Integer int1 = (Integer)Plugin.getParamValue(o1, "order");
				Integer int2 = (Integer)Plugin.getParamValue(o2, "order");
				// Extensions with no order parameter sort as 100, so an order of 50 comes before
				// them and 150 after; equal orders keep their relative position because
				// Arrays.sort on objects is stable.
				if(int1 == null) {
					int1 = 100;
				}
				if(int2 == null) {
					int2 = 100;
				}
				return int1.compareTo(int2);
			}
		});
		
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			String model = extension.getModel();
			// modelName must not be null, since equals is called on it; an extension whose model
			// is "*" is offered to every module.
			if(modelName.equals(model) || ("*".equals(model))) {
				String sourceName = (String) Plugin.getParamValue(extension, SOURCE_NAME);
				String sourceUUID = (String) Plugin.getParamValue(extension, SOURCE_UUID);
				String sourceURL = (String) Plugin.getParamValue(extension, SOURCE_URL);
				String moreURL = (String) Plugin.getParamValue(extension, MORE_URL);
				Map<String, String> extMap = new HashMap<String,String>();
				extMap.put(SOURCE_NAME, sourceName);
				extMap.put(SOURCE_UUID, sourceUUID);
				extMap.put(SOURCE_URL, sourceURL);
				Object sourceBean = Plugin.getParamValue(extension, SOURCE_BEAN);
				// 如果是钉钉的且返回不显示 则跳过
				if("ding".equals(sourceUUID)) {
					RequestContext requestContext = new RequestContext();
					requestContext.setParameter(METHOD_TYPE, DOMAIN_TYPE_VALUE);
					try {
						Method method = sourceBean.getClass().getMethod(METHOD, RequestContext.class);
						List rtnDatas = (List)method.invoke(sourceBean, requestContext);
						if(!ArrayUtil.isEmpty(rtnDatas)) {
							String show = (String)rtnDatas.get(0);
							if("false".equals(show)) {
								continue;
							}
						}
					}catch (Exception e) {
						logger.error(e);
					}
				}
				
				// moreURL is put in raw first, so if the domain lookup throws or returns nothing,
				// the unprefixed value stays in the map.
				if(StringUtil.isNotNull(moreURL)) {
					extMap.put(MORE_URL, moreURL);
					try {
						RequestContext requestContext = new RequestContext();
						requestContext.setParameter(METHOD_TYPE, DOMAIN_TYPE_VALUE);
						Method method = sourceBean.getClass().getMethod(METHOD, RequestContext.class);
						List doMain = (List)method.invoke(sourceBean, requestContext);
						if(!ArrayUtil.isEmpty(doMain)) {
							String val = (String)doMain.get(0);
							if(StringUtil.isNotNull(val)) {
								// A slash is added only when missing: domain "a" with moreURL "b"
								// gives "a/b", and domain "a/" gives the same result.
								if(!val.endsWith("/")) {
									val += "/";
								}
								moreURL = val +moreURL;
								extMap.put(MORE_URL,moreURL);
							}
						}
					} catch (Exception e) {
						logger.error("SysFormSourcePluginUtil获取moreUrl异常： ",e);
					}
					
				}
				
				
				extList.add(extMap);
			}
		}
		return extList;
	}
	
	/**
	 * 根据数据源Key去获取数据源插件
	 * @param key
	 * @return
	 */
	public static Map<String, Object> getTemplateSourceExtensionByKey(String key) {
		// Unlike the list method, no model filter, sorting or domain prefix is applied here; if no
		// extension matches key, the returned map is empty rather than null, and the bean object
		// itself is included under sourceBean.
		IExtension[] extensions = Plugin.getExtensionPoint(POINT).getExtensions();
		IExtension extension = Plugin.getExtension(extensions, SOURCE_UUID, key);
		Map<String, Object> extMap = new HashMap<String,Object>();
		if(extension != null) {
			String sourceName = (String) Plugin.getParamValue(extension, SOURCE_NAME);
			String sourceUUID = (String) Plugin.getParamValue(extension, SOURCE_UUID);
			Object sourceBean = Plugin.getParamValue(extension, SOURCE_BEAN);
			String sourceURL = (String) Plugin.getParamValue(extension, SOURCE_URL);
			String moreURL = (String) Plugin.getParamValue(extension, MORE_URL);
			extMap.put(SOURCE_NAME, sourceName);
			extMap.put(SOURCE_UUID, sourceUUID);
			extMap.put(SOURCE_BEAN, sourceBean);
			extMap.put(SOURCE_URL, sourceURL);
			extMap.put(MORE_URL, moreURL);	
		}
		return extMap;
	}
	
	
}
