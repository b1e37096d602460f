/*
 * Loads and caches the checker configurations registered on the modeling maintenance extension
 * point, one string map per extension, sorted by priority with MapComparator. getConfigs loads
 * them lazily on first use with double-checked locking and returns the cached list after that.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelingPluginUtil {

    private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.sys.modeling.base.maintenance.checker";
    private static final String ITEM = "config";
    private static final String MODEL = "model";
    public static final String  PARAM_UUID = "unid";
    public static final String  PARAM_NAME = "name";
    public static final String  PARAM_BEAN = "bean";
    public static final String  PARAM_PRIORITY = "priority";

    /**
     * Declared volatile so that a thread which sees the new list without taking the lock also sees
     * its fully built contents. The list is replaced as a whole and never filled in place.
     */
    private static volatile List<Map<String, String>> configs = new ArrayList<>();

    public static List<Map<String, String>> getConfigs() {
        if (configs.isEmpty()) {
            synchronized (ModelingPluginUtil.class) {
                // 二次判断 防止数据为空造成重复赋值
                if (configs.isEmpty()) {
                    // Built in a local list and published only after sorting, so no reader ever
                    // sees a partial or unsorted list.
                    List<Map<String, String>> loaded = new ArrayList<>();
                    IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
                    IExtension[] extensions = point.getExtensions();
                    for (IExtension extension : extensions) {
                        // Only extensions whose name attribute is "config" are kept.
                        if (ITEM.equals(extension.getAttribute(PARAM_NAME))) {
                            Map<String, String> params = new HashMap<>();
                            params.put(MODEL, extension.getModel());
                            params.put(PARAM_UUID, Plugin.getParamValueString(extension, PARAM_UUID));
                            params.put(PARAM_NAME, Plugin.getParamValueString(extension, PARAM_NAME));
                            params.put(PARAM_BEAN, Plugin.getParamValueString(extension, PARAM_BEAN));
                            String priority = Plugin.getParamValueString(extension, PARAM_PRIORITY);
                            // Upper-cased because MapComparator matches priority types with exact
                            // equals; any other value is stored unchanged.
                            params.put(PARAM_PRIORITY, StringUtil.isNotNull(priority) ? priority.toUpperCase() : priority);
                            loaded.add(params);
                        }
                    }
                    Collections.sort(loaded, MapComparator.INSTANCE);
                    configs = loaded;
                }
            }
        }
        // Callers receive the cached list itself. If no extension matched, the list stays empty
        // and the next call scans the extension point again.
        return configs;
    }

}
