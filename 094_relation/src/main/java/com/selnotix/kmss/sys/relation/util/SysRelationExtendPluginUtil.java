/*
 * Reads the plugin extension point with ID and caches three views of its items in static fields: a
 * module-to-filter map built from searchCfg items, a list of dict item settings, and a
 * model-to-search-bean-name map. Each loader uses double-checked locking on its own lock object.
 * It checks for an empty cache, checks again inside the synchronized block, builds a fresh local
 * collection, and assigns the volatile field once, so readers on the unlocked path see either the
 * old or the fully built collection. An empty cache counts as not loaded, so when there is no
 * extension point or no matching item the load is tried again on every call. The lookup methods
 * (getByModel, getExtendDict, getExtendDictLoader, getExtendSearchBean) call their loader first
 * and then read the cached field.
 */
package com.selnotix.kmss.sys.relation.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationSearchFilter;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;

/**
 * 
 * 标准查询扩展点查询辅助类
 * 
 *
 */
public class SysRelationExtendPluginUtil {


    // 查询扩展点ID
    public final static String ID = "com.selnotix.kmss.sys.relation.config";

    // 字典扩展点
    public final static String ITEM_DICT = "dict";
    // 标准查询
    public final static String ITEM_SEARCH = "search";

    // 标准查询配置
    public final static String ITEM_SEARCH_CFG = "searchCfg";

    // 模块名称
    public final static String PARAM_MODEL_NAME = "modelName";
    // 字典加载器
    public final static String PARAM_DICT_LOADER = "dictLoader";
    // 分类模块名称
    public final static String PARAM_CATE_MODEL_NAME = "cateModelName";

    // 标准查询Bean
    public final static String PARAM_SEARCH_BEAN = "searchBean";

    // 查询服务名称
    public final static String PARAM_SEARCH_CFG_SERVICE_NAME = "serviceName";

    // 模块名称
    public final static String PARAM_SEARCH_CFG_MODULE_NAME = "moduleName";

    // 字典扩展配置
    private static volatile List<Map<String, String>> extendDictList = new ArrayList<Map<String, String>>();
    // 标准查询Bean
    private static volatile Map<String, String> extendSearchMap = new HashMap<String, String>();

    // 模块相对应的标准查询接口
    private static volatile Map<String, ISysRelationSearchFilter> searchFilterMap = new HashMap<String, ISysRelationSearchFilter>();

    /**
     * Lock held while searchFilterMap is built; each cache has its own lock, so loading one does
     * not wait on the others.
     */
    private static final Object syncSearchFilterMap = new Object();

    private static final Object syncExtendDictList = new Object();

    /**
     * Lock held while extendSearchMap is built by getExtendSearchMap.
     */
    private static Object syncExtendSearchMap = new Object();

    /**
     * 是否存在扩展点
     * 
     * @return
     */
    public static boolean checkIsHasExtend() {
        // 如果不存在扩展点时，直接采用默认加载器
        IExtensionPoint point = Plugin.getExtensionPoint(ID);
        // True whenever the platform has a point registered under ID, whatever items it holds; the
        // loaders use this to return their empty cache at once.
        return point != null;
    }

    /**
     * 加载模块对应的查询接口，支持分号分割存在多个模块
     * 
     * @return
     */
    public static Map<String, ISysRelationSearchFilter> loadSearchCfg() {
        // Unlocked fast path: a non-empty map means a build has already finished, and the volatile
        // read shows that finished map.
        if (!searchFilterMap.isEmpty()) {
            return searchFilterMap;
        }
        synchronized (syncSearchFilterMap) {
            // Checked again under the lock because another thread may have filled the map while
            // this one waited.
            if (!searchFilterMap.isEmpty()) {
                return searchFilterMap;
            }
            // 如果不存在扩展点时，直接采用默认加载器
            if (!checkIsHasExtend()) {
                return searchFilterMap;
            }
            // The point is fetched again to read its items; a null point or no items leave the
            // empty map in place, so the next call retries.
            IExtensionPoint point = Plugin.getExtensionPoint(ID);
            if (point == null) {
                return searchFilterMap;
            }
            IExtension[] allExtensions = point.getExtensions();
            if (ArrayUtils.isEmpty(allExtensions)) {
                return searchFilterMap;
            }
            // Filled locally and published only at the end, so threads on the fast path never see
            // a half-filled map.
            Map<String, ISysRelationSearchFilter> filterMap = new HashMap<String, ISysRelationSearchFilter>();
            // Only items whose name attribute is searchCfg are used here; dict and search items on
            // the same point are read by the other loaders.
            for (IExtension extension : allExtensions) {
                // 只获取查询过滤器扩展点
                if (ITEM_SEARCH_CFG.equals(extension.getAttribute("name"))) {
                    String beanName = Plugin.getParamValueString(extension,
                            PARAM_SEARCH_CFG_SERVICE_NAME);
                    String moduleName = Plugin.getParamValueString(extension,
                            PARAM_SEARCH_CFG_MODULE_NAME);
                    // An item missing either the service name or the module name is skipped
                    // without logging.
                    if (StringUtils.isBlank(beanName)
                            || StringUtils.isBlank(moduleName)) {
                        continue;
                    }
                    // A failure to get or cast one bean is logged, and the remaining items still
                    // load.
                    try {
                        ISysRelationSearchFilter sysRelationSearchFilter = (ISysRelationSearchFilter) SpringBeanUtil
                                .getBean(beanName);
                        if (sysRelationSearchFilter != null) {
                            // 分号分割过滤模块名称
                            String[] moduleNames = moduleName.split("[,;]");
                            // The module parameter is split on commas or semicolons, so
                            // "/km/doc;/km/review" maps both keys to one filter. The pieces are
                            // used untrimmed and match only if they have the form getByModel
                            // builds; a later item with the same key replaces an earlier one.
                            for (String name : moduleNames) {
                                filterMap.put(name,
                                        sysRelationSearchFilter);
                            }
                        }
                    } catch (Exception e) {
                        LoggerFactory
                                .getLogger(SysRelationExtendPluginUtil.class)
                                .error(e.getMessage(), e);
                    }
                }
            }
            // A single assignment publishes the finished map; if no bean resolved it stays empty,
            // and the next call builds it again.
            searchFilterMap = filterMap;
        }
        return searchFilterMap;
    }

    /**
     * 根据模块获取过滤接口
     * 
     * @return
     */
    public static ISysRelationSearchFilter getByModel(String modelName) {
        // Ensures the cache is loaded; the lookup below reads the field rather than the returned
        // map.
        loadSearchCfg();
        if (StringUtils.isBlank(modelName)) {
            return null;
        }
        // The module key comes from the 4th and 5th package segments.
        // "com.selnotix.kmss.km.doc.model.KmDocMain" gives "/km/doc". Names with fewer than five
        // segments give null.
        String[] names = modelName.split("\\.");
        if (names.length < 5) {
            return null;
        }
        String moduleName = new StringBuilder("/").append(names[3]).append("/")
                .append(names[4]).toString();
        // Null when no searchCfg item listed this module key.
        return searchFilterMap.get(moduleName);
    }

    /**
     * 获得字典扩展点
     * 
     * @return
     */
    public static List<Map<String, String>> getExtendDictList() {
        // Same double-checked pattern as loadSearchCfg, guarded by syncExtendDictList.
        if (extendDictList.isEmpty()) {
            synchronized (syncExtendDictList) {
                if (extendDictList.isEmpty()) {
                    // 如果不存在扩展点时，直接采用默认加载器
                    if (!checkIsHasExtend()) {
                        return extendDictList;
                    }
                    IExtension[] extensions = Plugin.getExtensions(ID, "*",
                            ITEM_DICT);
                    List<Map<String, String>> dictList = new ArrayList<Map<String, String>>();
                    for (IExtension extension : extensions) {
                        // Each dict item becomes one map with the keys dictLoader, modelName and
                        // cateModelName, holding whatever the parameter lookup returned for each.
                        Map<String, String> extendDictMap = new HashMap<String, String>();
                        String modelName = Plugin.getParamValueString(extension,
                                PARAM_MODEL_NAME);
                        // 分类模块名称
                        String cateModelName = Plugin.getParamValueString(
                                extension, PARAM_CATE_MODEL_NAME);

                        String dictLoader = Plugin.getParamValueString(
                                extension, PARAM_DICT_LOADER);
                        extendDictMap.put(PARAM_DICT_LOADER, dictLoader);
                        extendDictMap.put(PARAM_MODEL_NAME, modelName);
                        extendDictMap.put(PARAM_CATE_MODEL_NAME, cateModelName);
                        dictList.add(extendDictMap);
                    }
                    // Publishes the finished list in one assignment; an empty result means the
                    // next call reads the extension point again.
                    extendDictList = dictList;
                }
            }
        }
        return extendDictList;
    }

    /**
     * 通过modelName获得ModelName对应的字典加载器名称
     * 
     * @param modelName
     *            模块名称
     * @return
     */
    public static String getExtendDictLoader(String modelName) {
        // Null either when no dict item has this model name or when the matching item has no
        // dictLoader value.
        Map<String, String> map = getExtendDict(modelName);
        return map == null ? null : map.get(PARAM_DICT_LOADER);
    }

    /**
     * 通过modelName获得ModelName对应的字典扩展配置
     * 
     * @param modelName
     *            模块名称
     * @return
     */
    public static Map<String, String> getExtendDict(String modelName) {
        // Loads the dict list on first use; the assignment stores the same list getExtendDictList
        // already cached.
        if (extendDictList == null || extendDictList.isEmpty()) {
            // 查找扩展点
            extendDictList = getExtendDictList();
        }
        Map<String, String> map = null;
        // Linear scan in extension order; when two dict items share a model name, the first one
        // wins.
        for (Map<String, String> extendDictMap : extendDictList) {
            String currentModelName = extendDictMap.get(PARAM_MODEL_NAME);
            if (currentModelName.equals(modelName)) {
                map = extendDictMap;
                break;
            }
        }
        return map;
    }

    /**
     * 获得标准查询扩展方法
     * 
     * @return
     */
    public static Map<String, String> getExtendSearchMap() {
        // Same double-checked pattern, guarded by syncExtendSearchMap.
        if (extendSearchMap == null || extendSearchMap.isEmpty()) {
            synchronized (syncExtendSearchMap) {
                if (extendSearchMap == null || extendSearchMap.isEmpty()) {
                    // 如果不存在扩展点时，直接采用默认加载器
                    if (!checkIsHasExtend()) {
                        return extendSearchMap;
                    }
                    IExtension[] extensions = Plugin.getExtensions(ID, "*",
                            ITEM_SEARCH);
                    Map<String, String> searchMap = new HashMap<String, String>();
                    for (IExtension extension : extensions) {
                        String modelName = Plugin.getParamValueString(extension,
                                PARAM_MODEL_NAME);
                        String searchBean = Plugin.getParamValueString(
                                extension, PARAM_SEARCH_BEAN);
                        // Keyed by model name; a later search item with the same model name
                        // overwrites the earlier bean name.
                        searchMap.put(modelName, searchBean);
                    }
                    // Publishes the finished map in one assignment; an empty result is rebuilt on
                    // the next call.
                    extendSearchMap = searchMap;
                }
            }
        }
        return extendSearchMap;
    }

    /**
     * 通过modelName获得对应的标准查询Bean名称
     * 
     * @param modelName
     * @return
     */
    public static String getExtendSearchBean(String modelName) {
        // Loads the search map on first use, as getExtendDict does for dict items.
        if (extendSearchMap == null || extendSearchMap.isEmpty()) {
            // 查找扩展点
            extendSearchMap = getExtendSearchMap();
        }
        // Null when no search item named this model.
        return extendSearchMap == null ? null : extendSearchMap.get(modelName);
    }
}
