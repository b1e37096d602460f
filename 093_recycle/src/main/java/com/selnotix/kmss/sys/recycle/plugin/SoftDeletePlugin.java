/*
 * Reads the softDelete extension points registered under the recycle plugin id and keeps three
 * lazily built static caches of them. The per-model map is filled from the extensions. The
 * per-module map is grouped from the per-model map. The enabled map takes from the per-module map
 * the modules named in a semicolon-separated list, read from SoftDeleteConfig when none is passed.
 * Each build method is static synchronized and swaps in a freshly built map as a whole, so readers
 * see either the old map or the new one. Within this class only the enabled map is ever rebuilt,
 * through resetEnabledModelsMap; the other two are built once, when first read.
 */
package com.selnotix.kmss.sys.recycle.plugin;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.recycle.model.SoftDeleteConfig;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本类用于读取各插件中的扩展点，为回收站业务提供数据支持
 * 1. 将插件数据按照“主文档扩展点”集合进行存储，以在应用场景能获取所有的主文档参数信息
 * 2. 将插件数据按照“回收站配置/开启回收站模块”中配置的信息进行存储，作为实际已启用的回收站模块
 */
public class SoftDeletePlugin {
    private static final String ID = "com.selnotix.kmss.sys.recycle";
    //key:模块名称。如：“组织架构”、“人力资源”等，value:软删除插件数据
    private static volatile Map<String, List<SoftDeletePluginData>> moduleMap = null;
    //key:主文档类名，value:软删除插件数据
    private static volatile Map<String, SoftDeletePluginData> extensionMap = null;
    //key:主文档类名，value:软删除插件数据。
    //此处为回收站启用时的主文档数据，随着配置，模块会实时进行变化
    private static volatile Map<String, SoftDeletePluginData> enabledModels = null;

    /**
     * 根据插件扩展点配置，加载所有已经注册了软删除扩展点的主文档（所有“扩展点”，不是实际启用的“扩展点”）
     * key：主文档类名；value：SoftDeletePluginData
     */
    private static synchronized void buildExtensionMap() {
        // Each softDelete extension under this id becomes one entry keyed by its modelClassName
        // parameter.
        IExtension[] extensions = Plugin.getExtensions(ID, "*", "softDelete");
        Map<String, SoftDeletePluginData> map = new HashMap<String, SoftDeletePluginData>();
        //遍历所有“扩展点”
        for (IExtension extension : extensions) {
            SoftDeletePluginData data = new SoftDeletePluginData();
            data.setModelClassName(Plugin.getParamValueString(extension, "modelClassName"));
            data.setCategoryClassName(Plugin.getParamValueString(extension, "categoryClassName"));
            data.setCategoryField(Plugin.getParamValueString(extension, "categoryField"));
            data.setModelName(Plugin.getParamValueString(extension, "modelName"));
            data.setModuleName(Plugin.getParamValueString(extension, "moduleName"));
            data.setTitleField(Plugin.getParamValueString(extension, "titleField"));

            // Two extensions naming the same class leave only the later one in the map.
            map.put(data.getModelClassName(), data);
        }
        // The reference is assigned only after the map is complete, so getExtensionMap never hands
        // out a partly filled map.
        extensionMap = map;
    }

    /**
     * 根据主文档数据，构造“按模块划分”的软删除插件数据
     * key:模块名称；Value:SoftDeletePluginData集合
     */
    private static synchronized void buildModuleMap() {
        Map<String, List<SoftDeletePluginData>> modules = new HashMap<String, List<SoftDeletePluginData>>();
        //获取已注册了软删除扩展点的主文档
        Map<String, SoftDeletePluginData> map = getExtensionMap();

        String moduleName;
        //遍历所有已注册了软删除扩展点的主文档
        for (String key : map.keySet()) {
            SoftDeletePluginData data = map.get(key);
            //取得该主文档所属的模块
            moduleName = data.getModuleName();
            //未设置moduleName，用model的名称替代
            if (StringUtil.isNull(moduleName)) {
                moduleName = data.getModelName();
            }

            List<SoftDeletePluginData> list = modules.get(moduleName);
            //若某个模块没有任何软删除扩展，则新建一个List
            if (list == null) {
                list = new ArrayList<SoftDeletePluginData>();
                modules.put(moduleName, list);
            }
            //加入扩展数据
            list.add(data);
        }
        moduleMap = modules;
    }

    /**
     * 构造当前配置中，所有已启用的“软删除”主文档对象
     * @param modulesStr （由配置主模块拼接的字符串，如：文档知识库;规章制度;敏捷流程）
     */
    private static synchronized void buildEnabledModelsMap(String modulesStr) {
        // A new map replaces the old one, so every early return leaves it empty and no model counts as
        // enabled.
        Map<String, SoftDeletePluginData> models = new HashMap<String, SoftDeletePluginData>();
        // A null argument means the modules are read from SoftDeleteConfig; any non-null string,
        // even an empty one, is used as given.
        if (modulesStr == null) {
            SoftDeleteConfig config = null;
            try {
                config = new SoftDeleteConfig();
            } catch (Exception e) {
                SoftDeleteConfig.logger.error(e);
                enabledModels = models;
                return;
            }
            //取得已启用的主文档名
            modulesStr = config.getSoftDeleteConfigEnableModules();
            if(StringUtil.isNull(modulesStr)) {
                enabledModels = models;
                return;
            }
        }

        //模块名用;（分号）分隔，转换成String[]
        String[] modules = modulesStr.split(";");
        //按模块划分的软删除插件数据
        Map<String, List<SoftDeletePluginData>> moduleMap = getModuleMap();

        for (String module : modules) {
            //取得模块的“软删除”主文档扩展数据
            List<SoftDeletePluginData> list = moduleMap.get(module);
            if (list != null) {
                for (SoftDeletePluginData data : list) {
                    models.put(data.getModelClassName(), data);
                }
            }
        }
        enabledModels = models;
    }

    /**
     * Rebuilds the enabled set: pass null to reread the saved configuration, or pass the new
     * module string to apply it without reading the config.
     */
    public static void resetEnabledModelsMap(String modulesStr) {
        buildEnabledModelsMap(modulesStr);
    }

    /**
     * 取得“软删除”主文档扩展数据：key：主文档类名；value：SoftDeletePluginData
     */
    public static Map<String, SoftDeletePluginData> getExtensionMap() {
        if (extensionMap == null) {
            buildExtensionMap();
        }
        return extensionMap;
    }

    /**
     * 取得“软删除”按功能模块划分的主文档扩展数据：Key：模块名称，Value:SoftDeletePluginData集合
     */
    public static Map<String, List<SoftDeletePluginData>> getModuleMap() {
        if (moduleMap == null) {
            buildModuleMap();
        }

        return moduleMap;
    }

    /**
     * 取得当前已启用“软删除”的主文档扩展数据
     * @return 已启用“软删除”主文档。key：主文档类名，value：SoftDeletePluginData
     */
    public static Map<String, SoftDeletePluginData> getEnabledModules() {
        // An empty map stored after a failed or blank config read is not null, so it stays in use
        // until resetEnabledModelsMap is called.
        if (enabledModels == null) {
            buildEnabledModelsMap(null);
        }
        return enabledModels;
    }

    /**
     * 根据主文档类名，取得该主文档的软删除插件数据
     * @param modelClassName    主文档类名
     */
    public static SoftDeletePluginData getSoftDeletePluginData(String modelClassName) {
        if(extensionMap == null)
            getExtensionMap();
        // Looks up every registered model, enabled or not, and returns null for a class with no
        // softDelete extension.
        return extensionMap.get(modelClassName);
    }

    /**
     * 判断指定的主文档是否开启了软删除功能
     */
    public static boolean isEnableSoftDelete(String modelClassName) {
        // True only when the class belongs to a module named in the current enabled list.
        return getEnabledModules().containsKey(modelClassName);
    }

}
