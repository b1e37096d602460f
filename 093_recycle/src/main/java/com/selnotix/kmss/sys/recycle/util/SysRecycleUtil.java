/*
 * Static helpers that answer recycle-bin questions for pages and services: whether a model class
 * has a soft-delete plugin, whether the master switch is on, and whether a model or one of its
 * superclasses is enabled. Plugin registrations come from SoftDeletePlugin's extension and module
 * maps, while the switch, enabled modules and cleanup period are read from a new SoftDeleteConfig
 * on each call. Other helpers build the cached list of plugin model names, the comma-joined names
 * of enabled modules, and the localized text shown before a soft delete.
 */
package com.selnotix.kmss.sys.recycle.util;

import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.recycle.model.SoftDeleteConfig;
import com.selnotix.kmss.sys.recycle.plugin.SoftDeletePlugin;
import com.selnotix.kmss.sys.recycle.plugin.SoftDeletePluginData;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 回收站
 */
public class SysRecycleUtil {

	public static final Log logger = LogFactory.getLog(SysRecycleUtil.class);

	/**
	 * 判断该模块/文档是否实现了相应的插件
	 * @param modelClassName
	 * @return
	 */
	public static boolean isImplementSoftDelete(String modelClassName){
		if(StringUtil.isNull(modelClassName)){
			return false;
		}
		// Registration alone counts here; neither the master switch nor the enabled modules are
		// consulted.
		if(SoftDeletePlugin.getSoftDeletePluginData(modelClassName) != null){
			return true;
		}
		return false;
	}

	/**
	 * 判断是否开启回收站总开关
	 * @return
	 */
	public static Boolean isEnableSoftDelete(){
		// A failure while building the config is logged and treated as the switch being off. Only
		// the exact value "true" counts as on.
		SoftDeleteConfig config = null;
		try{
			 config = new SoftDeleteConfig();
		}catch(Exception e){
			logger.error(e);
			return false;
		}
		String softDeleteConfigEnable = config.getSoftDeleteConfigEnable();
		if("true".equals(softDeleteConfigEnable)){
		}else{
			return false;
		}
		return true;
	}

	/**
	 * 判断模块/文档是否纳入总开关范围
	 * @param modelClassName
	 * @return
	 */
	public static boolean isEnableSoftDelete(String modelClassName) {
		if(!isEnableSoftDelete()){
			return false;
		}
		boolean isEnable = false;
		// The argument may hold several names separated by ';' or ',' with surrounding whitespace,
		// so "A ; B,C" gives A, B and C. The result becomes true as soon as any one of them is
		// enabled.
		String[] modelNames = modelClassName.split("\\s*[;,]\\s*");
		for(String modelName : modelNames){
			if(!StringUtil.isNotNull(modelName)){
				continue;
			}
			isEnable = SoftDeletePlugin.isEnableSoftDelete(modelName);
			// A direct match or a superclass match stops the loop.
			if(isEnable){
				break;
			}
			try{
			    // A name that cannot be loaded as a class is skipped without logging, leaving
			    // isEnable false for it before the next name is tried.
			    Class<?> superClz = ClassUtils.forName(modelName).getSuperclass();
			    isEnable = isEnableSoftDeleteBySuper(superClz);
			    if(isEnable){
			    	break;
			    }
			}catch(Exception e){
			}
		}
		return isEnable;
	}
	/**
	 * Walks up the superclass chain until SoftDeletePlugin reports a class enabled or the chain
	 * ends past Object, so a subclass inherits enablement from any ancestor.
	 */
	private static boolean isEnableSoftDeleteBySuper(Class<?> superClz){
		if(superClz != null){
			String modelName = superClz.getName();
			if(SoftDeletePlugin.isEnableSoftDelete(modelName)){
				return true;
			}
			return isEnableSoftDeleteBySuper(superClz.getSuperclass());
		}
		return false;
	}

	/**
	 * 获取某实体对应的插件数据
	 * @param modelClassName
	 * @return
	 */
	public static SoftDeletePluginData getSoftDeletePluginData(String modelClassName){
		if(StringUtil.isNull(modelClassName)){
			return null;
		}
		return SoftDeletePlugin.getSoftDeletePluginData(modelClassName);
    }

    /**
     * 该模块/文档是否为分类文档
     * @param categoryClassName
     * @return
     */
    public static boolean isSimpleCategory(String categoryClassName){
    	if(StringUtil.isNull(categoryClassName)){
			return false;
		}
    	try{
	    	Class c = ClassUtils.forName(categoryClassName);
	    	// Instantiates the class through its no-argument constructor to test the interface. A
	    	// class that cannot be loaded or built is logged and reported as not a category.
	    	Object o = c.newInstance();
		    if(!(o instanceof ISysSimpleCategoryModel)){
		    	return false;
		    }
    	}catch(Exception e){
			logger.error(e);
    		return false;
    	}
    	return true;
    }

    /**
     * 该模块/文档是否为分类文档
     * @param categoryClassName
     * @return
     */
    public static boolean isSysCategory(String categoryClassName){
    	SysConfigs cateConfig = SysConfigs.getInstance();
    	// Only checks the key in SysConfigs' category manager map; unlike isSimpleCategory, no
    	// class is loaded or instantiated.
    	if(cateConfig.getCategoryMngs().containsKey(categoryClassName)){
    		return true;
    	}
    	return false;
    }

    /**
     * Filled once by getAllModelName and returned as is on every later call, so plugins registered
     * after the first call never appear.
     */
    private static List<String> allModelNames;

    /**
     * 获取全部插件实现的模块
     * @return
     */
    public static synchronized List<String> getAllModelName(){
    	// The method is synchronized so two first callers cannot both fill the list.
    	if(allModelNames == null){
    		allModelNames = new ArrayList<String>();
    	}else{
    		return allModelNames;
    	}
    	Map<String,List<SoftDeletePluginData>> map = SoftDeletePlugin.getModuleMap();
    	for(String key : map.keySet()){
    		List<SoftDeletePluginData> list = map.get(key);
    		if(list == null || list.isEmpty()){
    			continue;
    		}
    		for(SoftDeletePluginData data : list){
    			allModelNames.add(data.getModelClassName());
    		}
    	}
    	return allModelNames;
    }

    /**
     * 获取已配置的模块名称
     * @return
     */
    public static String getEnableModules(){
    	StringBuilder modelNames = new StringBuilder();
    	try{
			SoftDeleteConfig config = new SoftDeleteConfig();
			// With the switch off, the result is an empty string.
			if(!"true".equals(config.getSoftDeleteConfigEnable())){
				 return modelNames.toString();
			}
        	String enableModules = config.getSoftDeleteConfigEnableModules();
        	if(StringUtil.isNotNull(enableModules)){
        		Map<String,List<SoftDeletePluginData>> moduleMap = SoftDeletePlugin.getModuleMap();
        		if(moduleMap != null){
        			for(String key : moduleMap.keySet()){
        				// enableModules is matched with String.contains, so a module key is
        				// included when it occurs anywhere within the configured string.
        				if(enableModules.contains(key)){
        					List<SoftDeletePluginData> list = moduleMap.get(key);
        					if(list != null){
        						for(SoftDeletePluginData data : list){
        							String modelName = data.getModelClassName();
        							if(StringUtil.isNotNull(modelName)){
        								// Each name gets a leading comma, and the first one is
        								// removed after the loop, so ",A,B" becomes "A,B".
        								modelNames.append(",").append(modelName);
        							}
        						}
        					}
        				}
        			}
        		}
        	}
		}catch(Exception e){
			logger.error(e);
		}
    	if(modelNames.length() > 0){
    		modelNames.deleteCharAt(0);
    	}
    	return modelNames.toString();
    }

    public static String getComfirmSoftDeleteInfo(){
    	return ResourceUtil.getString("page.comfirmSoftDelete", "sys-recycle") + "<br>" + getClearRecycleByDayInfo();
	}

    public static String getClearRecycleByDayInfo(){
    	String info = "";
    	try{
	        SoftDeleteConfig sdc = new SoftDeleteConfig();
	        String s_day = sdc.getClearRecycleByDay();
	        int day = 0;
	        if(StringUtil.isNotNull(s_day)){
	        	// A non-numeric or non-positive day count produces no notice, so info stays empty.
	        	day = StringUtil.getIntFromString(s_day, 0);
	        	if(day > 0){
	        		info = "<span style='color:red'>" + ResourceUtil.getString("clearRecycleByDay.info", "sys-recycle", null ,Integer.valueOf(day)) + "</span>";
	        	}
	        }
    	}catch(Exception e){
    		logger.error(e);
    	}
		return info;
	}

}
