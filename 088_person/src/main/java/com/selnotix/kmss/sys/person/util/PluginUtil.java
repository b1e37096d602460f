/*
 * Reads plugin extension configuration once and keeps it in static fields. It holds per-model
 * category settings (template and add URL) from the person category extension point, plus two JSON
 * lists of overview portlet entries from the portal extension points. Each loader uses
 * double-checked locking on the class: it builds into a local collection and only then assigns the
 * volatile field, so readers see either the empty value or a complete one. An empty result looks
 * the same as "not loaded", so when no extension matches, the extension point is read again on the
 * next call.
 */
package com.selnotix.kmss.sys.person.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class PluginUtil {

    /**
     * 扩展点ID
     */
    private static final String PERSON_EXTENSION_POINT_ID = "com.selnotix.kmss.sys.person.categoryUrl";

    /**
     * 扩展配置参数
     */
    private static volatile Map<String, Map<String, String>> personCategoryMap = new HashMap<String, Map<String,String>>();
    /**
     * 模块每个业务模型的模板信息
     */
    private static volatile Map<String, String> personTemplateModel = new HashMap<String, String>();

    /**
     * 概览数据扩展配置
     */
    private static volatile JSONArray statPortletPlugins=new JSONArray();

    /**
     * 个人概览数据扩展配置
     **/
    private static volatile JSONArray mineStatPortletPlugins=new JSONArray();

    /**
     * 获取分类url
     */
    public static final String PERSON_CATEGORYURL = "categoryUrl";
    /**
     * 获取页面模板
     */
    public static final String TEMPLATE_MODEL = "templateModel";
    /**
     * 获取新增url
     */
    public static final String ADD_URL = "addUrl";


    /**
     * <pre>
     *  功能描述：通过模块名称获取分类信息
     *
     * @param modelName 全包名
     * @return Map<String,String>
     * </pre>
     */
    public static Map<String, String> getCategoryByModel(String modelName){
        // Returns null when no categoryUrl extension was declared for the model.
        return getCategoryMap().get(modelName);
    }

    /**
     * <pre>
     *  功能描述：返回各业务模型的页面模板配置
     *
     * @return Map<String,String>
     * </pre>
     */
    public static Map<String, String> getTemplateModel(){
        // Loading happens in getCategoryMap, which fills both maps together.
        if(personTemplateModel.isEmpty()) {
            getCategoryMap();
        }
        return personTemplateModel;
    }
    
    /**
     * <pre>
     *  功能描述：返回扩展点配置
     *
     * @return Map<String,Map<String,String>>
     * </pre>
     */
    private static Map<String, Map<String, String>> getCategoryMap(){
        if (personCategoryMap.isEmpty()) {
            synchronized (PluginUtil.class) {
                if (personCategoryMap.isEmpty()) {
                	Map<String, Map<String, String>> loaded = new HashMap<String, Map<String,String>>();
                	Map<String, String> models = new HashMap<String, String>();
                	
                	IExtensionPoint point = Plugin.getExtensionPoint(PERSON_EXTENSION_POINT_ID);
            		IExtension[] extensions = point.getExtensions();
            		Map<String, String> map = null;
		            for(IExtension extension : extensions) {
		            	// Only extensions whose name attribute is categoryUrl count, and a later
		            	// extension with the same model replaces an earlier one.
		            	if(PERSON_CATEGORYURL.equals(extension.getAttribute("name"))) {
		            		map = new HashMap<String, String>();
		            		map.put(TEMPLATE_MODEL, Plugin.getParamValueString(
		                            extension, TEMPLATE_MODEL));
		            		map.put(ADD_URL, Plugin.getParamValueString(
		                            extension, ADD_URL));
		            		models.put(extension.getModel(), Plugin.getParamValueString(
		                            extension, TEMPLATE_MODEL));
		            		loaded.put(extension.getModel(), map);
		            	}
		            }
		            // The template map is published before the category map. A thread that sees a
		            // non-empty category map and skips the lock therefore also sees the filled
		            // template map.
		            personTemplateModel = models;
		            personCategoryMap = loaded;
                }
            }
        }
        return personCategoryMap;
    }
    
    /**
     * Collects each extension named stat under the portal extension point as a JSON object with
     * modelName, moduleName, url, icon and viewUrl, in the order the extension point returns them.
     */
    public static JSONArray getStatPortletMap(){
        if(statPortletPlugins.isEmpty()){
            synchronized (PluginUtil.class){
                if(statPortletPlugins.isEmpty()){
                    JSONArray loaded = new JSONArray();
                    IExtensionPoint point = Plugin.getExtensionPoint("com.selnotix.kmss.sys.portal");
                    IExtension[] iExtensions = point.getExtensions();
                    for(IExtension extension:iExtensions){
                        if ("stat".equals(extension.getAttribute("name"))) {
							JSONObject json = new JSONObject();
							json.put("modelName", Plugin.getParamValueString(extension, "modelName"));
							json.put("moduleName", Plugin.getParamValueString(extension, "moduleName"));
							json.put("url", Plugin.getParamValueString(extension, "url"));
							json.put("icon", Plugin.getParamValueString(extension, "icon"));
							json.put("viewUrl",Plugin.getParamValueString(extension, "viewUrl"));
                            loaded.add(json);
                        }
                    }
                    statPortletPlugins = loaded;
                }
            }
        }
        return statPortletPlugins;
    }



    /**
     * Uses the same pattern for the personal overview: extensions named mineStat under the mine
     * portal point, carrying detailUrl in place of icon.
     */
    public static JSONArray getMineStatPortletMap(){
        if(mineStatPortletPlugins.isEmpty()){
            synchronized (PluginUtil.class){
                if(mineStatPortletPlugins.isEmpty()){
                    JSONArray loaded = new JSONArray();
                    IExtensionPoint point = Plugin.getExtensionPoint("com.selnotix.kmss.sys.portal.mine");
                    IExtension[] iExtensions = point.getExtensions();
                    for(IExtension extension:iExtensions){
                        if ("mineStat".equals(extension.getAttribute("name"))) {
                            JSONObject json = new JSONObject();
                            json.put("modelName", Plugin.getParamValueString(extension, "modelName"));
                            json.put("moduleName", Plugin.getParamValueString(extension, "moduleName"));
                            json.put("url", Plugin.getParamValueString(extension, "url"));
                            json.put("detailUrl",Plugin.getParamValueString(extension, "detailUrl"));
                            json.put("viewUrl",Plugin.getParamValueString(extension, "viewUrl"));
                            loaded.add(json);
                        }
                    }
                    mineStatPortletPlugins = loaded;
                }
            }
        }
        return mineStatPortletPlugins;
    }
}
