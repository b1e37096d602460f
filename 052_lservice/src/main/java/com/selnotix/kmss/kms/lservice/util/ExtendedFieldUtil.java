/*
 * Lazily loads and caches the "config" extensions of the lservice export-parameter extension
 * point. Each one becomes a map holding a customer name and two bean objects. The cache is filled
 * once under the class lock and reused afterwards. An empty result is not treated as loaded, so it
 * is rebuilt on the next call.
 */
package com.selnotix.kmss.kms.lservice.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendedFieldUtil {
    private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.kms.lservice.export.param";

    private static volatile List<Map<String, Object>> exportMaps = new ArrayList<>();

    /**
     * A non-empty cache is returned directly. Otherwise the extension point is scanned under the
     * lock after a second emptiness check.
     */
    public static List<Map<String, Object>> getExportMaps()
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // 非空时直接返回
        if (!exportMaps.isEmpty()) {
            return exportMaps;
        }
        // 双重判断保证线程安全
        synchronized (ExtendedFieldUtil.class) {
            if (!exportMaps.isEmpty()) {
                return exportMaps;
            }

            IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
            IExtension[] extensions = point.getExtensions();
            Map<String, Object> item;
            List<Map<String, Object>> maps = new ArrayList<>();
            for (IExtension extension : extensions) {
                if ("config".equals(extension.getAttribute("name"))) {
                    item = new HashMap<>();
                    item.put("customerName", Plugin.getParamValueString(extension, "customerName"));
                    // producerBean and serviceBean are stored as the objects returned by
                    // getParamValue. Only customerName is read as a string.
                    item.put("producerBean", Plugin.getParamValue(extension, "producerBean"));
                    item.put("serviceBean", Plugin.getParamValue(extension, "serviceBean"));
                    maps.add(item);
                }

            }
            // The new list is published in one volatile write, so readers never see a half-filled
            // cache.
            exportMaps = maps;
            return maps;
        }
    }
}
