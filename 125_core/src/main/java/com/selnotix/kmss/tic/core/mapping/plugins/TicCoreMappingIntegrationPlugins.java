/*
 * Reads mapping plugin declarations from two framework extension points and turns each matching
 * extension into a string map of its parameters. getConfigs collects integration entries, fills in
 * the optional parameters and sorts the entries by their numeric order. getBusinesses collects
 * only the business key of each business entry. getConfigByType and getConfigByKey scan the sorted
 * list from getConfigs and return the first entry that matches, and getRegisterdConfigs resolves
 * through the type lookup. Each call reads the extension points again and builds new lists.
 */
package com.selnotix.kmss.tic.core.mapping.plugins;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TicCoreMappingIntegrationPlugins {
	
	private static final Log logger = LogFactory.getLog(TicCoreMappingIntegrationPlugins.class);
	/**
	 * Within each point, only extensions whose name attribute equals ITEM or BITEM are read.
	 */
	private final static String EXTENSION_POINT_ID = "com.selnotix.kmss.tic.core.mapping.plugins.integration";
	private final static String BUSINESS_POINT_ID = "com.selnotix.kmss.tic.core.mapping.plugins.business";
	//扩展点标识
	public final static String ITEM ="ticCoreMappingIntegration";
	//业务类型标识
	public final static String BITEM ="ticCoreMappingBusiness";
	//集成key
	public final static String integrationKey = "integrationKey";
	//业务key
	public final static String businessKey = "businessKey";
	//映射类型名称
	public final static String displayName = "displayName";
	//集成类型
	public final static String fdIntegrationType = "fdIntegrationType";
	//映射配置jsp 路径
	public final static String fdMapperJsp = "fdMapperConfigJsp";
	//EKP集成 bean
	public final static String ekpIntegrationBean = "ekpIntegrationBean";
	//表单映射 引入的 JS
	public final static String formEventJS = "formEventJS";
	//表单映射javascript路径
	public final static String formEventPath = "formEventPath";
	//表单映射javascript函数名称
	public final static String formEventFuncName = "formEventFuncName";
	//集成类型排序
	public final static String order = "order";
	//业务类型Class
	public final static String infoClass = "infoClass";
	//表单控件映射JS
	public final static String formControlJS = "formControlJS";
	
	/**
	 * Builds one map per integration extension and returns the maps in ascending order; a null
	 * extension array yields an empty list.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String,String>> getConfigs(){
		//使用线程安全的list
		List<Map<String,String>> configs = Collections.synchronizedList(new ArrayList<Map<String,String>>());
		if(configs.isEmpty()){
			synchronized(configs){
				IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
		    	IExtension[] extensions = point.getExtensions();
		    	if(extensions == null) {
		    		logger.debug("加载ERP配置项扩展点项 " +EXTENSION_POINT_ID+ " 不存在~");
		    		extensions = new IExtension[0];
		    	}
		    	for(IExtension extension:extensions){
		    		// ITEM判断
		    		if(ITEM.equals((extension.getAttribute("name")))){
		    			// ConcurrentHashMap rejects null values, so integrationKey, displayName,
		    			// fdIntegrationType and order must be declared on every matching
		    			// extension. The JSP, bean and form-event parameters fall back to an empty
		    			// string instead.
		    			Map<String,String> params = new ConcurrentHashMap<String,String>();
		    			params.put(integrationKey, Plugin.getParamValueString(extension, integrationKey));
		    			params.put(displayName, Plugin.getParamValueString(extension, displayName));
		    			params.put(fdIntegrationType, Plugin.getParamValueString(extension, fdIntegrationType));
		    			params.put(fdMapperJsp, Plugin.getParamValueString(extension, fdMapperJsp) == null? "" : Plugin.getParamValueString(extension, fdMapperJsp));
		    			params.put(ekpIntegrationBean, Plugin.getParamValueString(extension, ekpIntegrationBean) == null ? "" : Plugin.getParamValueString(extension, ekpIntegrationBean));
		    			params.put(TicCoreMappingIntegrationPlugins.formEventJS, Plugin.getParamValueString(extension, TicCoreMappingIntegrationPlugins.formEventJS) == null ? "" : Plugin.getParamValueString(extension, TicCoreMappingIntegrationPlugins.formEventJS));
		    			params.put(TicCoreMappingIntegrationPlugins.formEventPath, Plugin.getParamValueString(extension, TicCoreMappingIntegrationPlugins.formEventPath) == null ? "" : Plugin.getParamValueString(extension, TicCoreMappingIntegrationPlugins.formEventPath));
		    			params.put(formEventFuncName, Plugin.getParamValueString(extension, formEventFuncName) == null? "" : Plugin.getParamValueString(extension, formEventFuncName));
		    			params.put(TicCoreMappingIntegrationPlugins.order, Plugin.getParamValueString(extension, TicCoreMappingIntegrationPlugins.order));

		    			// infoClass and formControlJS are added only when they are declared, so
		    			// callers must treat them as possibly absent rather than empty.
		    			if(Plugin.getParamValueString(extension, infoClass)!=null){
		    				params.put(infoClass,Plugin.getParamValueString(extension,infoClass));
		    			}
		    			if(Plugin.getParamValueString(extension, formControlJS)!=null){
		    				params.put(formControlJS,Plugin.getParamValueString(extension,formControlJS));
		    			}
		                configs.add(params); 
		    		}
		    	}
		        // Each order is parsed as an integer, so it must be a valid number. For orders
		        // "3", "1" and "2", the maps come out in the order 1, 2, 3.
		        Collections.sort(configs, new Comparator<Map<String,String>>(){  
		        	//按order升序排列
		            @Override  
		            public int compare(Map<String,String> o1, Map<String,String> o2) {  
		            	Integer f_o1 = Integer.valueOf(o1.get(TicCoreMappingIntegrationPlugins.order));
		            	Integer f_o2 = Integer.valueOf(o2.get(TicCoreMappingIntegrationPlugins.order));
		                return f_o1-f_o2;  
		            }  
		        });
		    	
			}
			logger.debug("加载ERP配置项扩展点项" + configs.size()+"个");
		}
		
		return configs;
	}
	
	/**
	 * Collects only the businessKey parameter of each BITEM extension under the business point, in
	 * the order the framework returns them. Unlike getConfigs, nothing is defaulted or sorted.
	 */
	public static List<Map<String,String>> getBusinesses(){
		List<Map<String,String>> businesses = new ArrayList<Map<String,String>>();
		if(businesses.isEmpty()){
			synchronized(businesses){
				IExtensionPoint point = Plugin.getExtensionPoint(BUSINESS_POINT_ID);
		    	IExtension[] extensions = point.getExtensions();
		    	if(extensions == null) {
		    		logger.debug("加载ERP配置项扩展点项 " +BUSINESS_POINT_ID+ " 不存在~");
		    		extensions = new IExtension[0];
		    	}
		    	for(IExtension extension:extensions){
		    		// BITEM判断
		    		if(BITEM.equals((extension.getAttribute("name")))){
		    			// A plain HashMap accepts null values, so a missing businessKey is stored
		    			// as null rather than causing a failure.
		    			Map<String,String> params = new HashMap<String,String>();
		    			params.put(businessKey, Plugin.getParamValueString(extension, businessKey));
		    			businesses.add(params); 
		    		}
		    	}
			}
			logger.debug("加载ERP配置项扩展点项" + businesses.size()+"个");
		}
		return businesses;
	}
	
	/**
	 * Returns the first config, in ascending order, whose fdIntegrationType equals curType, or
	 * null when none matches. curType must not be null, because equals is called on it. When two
	 * extensions share a type, the one with the lower order wins.
	 */
	public static Map<String, String> getConfigByType(String curType){
		List<Map<String,String>> plugins = getConfigs();
		for(Map<String, String> config : plugins){
			String handle = config.get(TicCoreMappingIntegrationPlugins.fdIntegrationType);
			if(curType.equals(handle)){
				return config;
			}
		}
		return null;
	}
	
	/**
	 * Uses the same search keyed on integrationKey. If key "a" appears on entries with orders 2
	 * and 5, the order-2 entry is returned.
	 */
	public static Map<String, String> getConfigByKey(String curKey){
		List<Map<String,String>> plugins = getConfigs();
		for(Map<String, String> config : plugins){
			String handle = config.get(TicCoreMappingIntegrationPlugins.integrationKey);
			if(curKey.equals(handle)){
				return config;
			}
		}
		return null;
	}

	/**
	 * fdTemplateId takes no part in the result; the method returns the type search alone, so an
	 * unknown fdType gives null.
	 */
	public static Map<String, String> getRegisterdConfigs(String fdTemplateId, String fdType) throws Exception{
		return getConfigByType(fdType);
	}
}
