/*
 * Static helpers that read search-dictionary extensions from the plugin registry. The
 * getExtension* methods return a named parameter of one extension. getDictPlugin finds the
 * extension at the dict config point for a model whose key parameter equals the given key and
 * wraps it in a SysSearchPlugin. The class loaders use the thread's context class loader and
 * return null, with an error log, when the class is missing.
 */
package com.selnotix.kmss.sys.search.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.search.forms.SysSearchMainForm;
import com.selnotix.kmss.sys.search.model.SysSearchMain;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SysSearchPluginUtil {
	private static final Logger logger = LoggerFactory
			.getLogger(SysSearchPluginUtil.class);
	
	/**
	 * Every lookup reads this extension point, with the item name in extension_item_dict.
	 */
	private final static String extension_point = "com.selnotix.kmss.sys.search.dict.config";

	private final static String extension_item_dict = "dict";
	
	public final static String getExtensionName(IExtension ext){
		return Plugin.getParamValueString(ext, "name");
	}
	
	public final static String getExtensionKey(IExtension ext){
		return Plugin.getParamValueString(ext, "key");
	}
	
	public final static String getExtensionTemplateName(IExtension ext){
		return Plugin.getParamValueString(ext, "templateName");
	}
	
	public final static String getExtensionCateBean(IExtension ext){
		return Plugin.getParamValueString(ext, "cateBean");
	}
	
	public final static String getExtensionDictBean(IExtension ext){
		return Plugin.getParamValueString(ext, "dictBean");
	}
	public final static String getExtensionDictLoader(IExtension ext){
		return Plugin.getParamValueString(ext, "dictLoader");
	}
	
	public final static String getExtensionDefDictBean(IExtension ext){
		// Ignores ext and returns the same bean expression for every extension. The !{...}
		// placeholders for model name, key and category id are left unresolved here.
		return "sysSearchModelDictService&modelName=!{modelName}&key=!{key}&templateId=!{cateid}";
	}
	
	public static SysSearchPlugin getDictPlugin(SysSearchMainForm mainForm){
		String modelName = mainForm.getFdModelName();
		String key = mainForm.getFdKey();
		// An empty fdKey yields no plugin even when the model name is set.
		if(StringUtil.isNotNull(key)){
			return getDictPlugin(modelName,key);
		}
		return null;
	}
	
	public static SysSearchPlugin getDictPlugin(SysSearchMain main){
		String modelName = main.getFdModelName();
		String key = main.getFdKey();
		if(StringUtil.isNotNull(key)){
			return getDictPlugin(modelName,key);
		}
		return null;
	}
	
	public static SysSearchPlugin getDictPlugin(String modelName,String key){
		IExtension ext = getExtension(modelName, key);
		if(ext!=null){
			return new SysSearchPlugin(ext);
		}
		return null;
	}

	public static IExtension getExtension(String modelName,String key) {
		// 扩展
		if(!(StringUtil.isNull(modelName) || StringUtil.isNull(key))){
			IExtension[] extensions = Plugin.getExtensions(extension_point, modelName,
					extension_item_dict);
			// The first extension, in the order the registry returns them, whose key equals the
			// given key wins, and later ones with the same key are ignored. An extension without a
			// key parameter never matches, because the call is key.equals(fdKey) on a non-empty
			// key.
			for (IExtension extension : extensions) {
				String fdKey = getExtensionKey(extension);
				if(key.equals(fdKey)){
					return extension;
				}
			}
		}
		return null;
	}
	
	public static Class<?> getTempateClass(String templateName){
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			return loader.loadClass(templateName);
		} catch (ClassNotFoundException e) {
			// Missing classes are logged and reported as null instead of thrown, so callers must
			// handle a null class.
			logger.error("加载配置的模板类失败："
					+ "TemplateModelName = [" + templateName + "]", e);
			return null;
		}
	}
	
	public static Class<?> getModelClass(String modelName){
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			// Same pattern as getTempateClass: a missing model class is logged and null is
			// returned.
			return loader.loadClass(modelName);
		} catch (ClassNotFoundException e) {
			logger.error("加载配置的model类失败："
					+ "modelName = [" + modelName + "]", e);
			return null;
		}
	}


	public static String getExtensionTemplatePropertyName(IExtension ext) {
		return Plugin.getParamValueString(ext, "templatePropertyName");
	}

}
