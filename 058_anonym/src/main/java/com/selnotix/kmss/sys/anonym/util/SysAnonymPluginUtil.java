/*
 * Builds three static caches from plugin extensions, each filled lazily on the first call of its
 * synchronized getter and then returned as the same live map on later calls. Two caches read the
 * relation extension point and are keyed by category model name; the third reads the model
 * extension point and is keyed by target model name. Only extensions whose model is "*" are used.
 * A cache is refilled only while it is empty, so if no extension qualifies the scan repeats on
 * every call, and once filled it never picks up later plugin changes.
 */
package com.selnotix.kmss.sys.anonym.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.ClassUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件机制获取的目标模型，以及模块对应的插件配置
 */
public class SysAnonymPluginUtil {

    /**
     * Target model name mapped to its dataBean and desc values, filled by getAllTargetModelName.
     */
    private static Map<String, Map<String, String>> targetModelNames = new ConcurrentHashMap();

    /**
     * Category model name mapped to the raw relation parameters, filled by getSourceModelExts.
     */
    private static Map<String, Map<String, String>> sourceModelNames = new ConcurrentHashMap();

    /**
     * Category model name mapped to targetModelName plus the parsed fieldMap pairs, filled by
     * getFieldMaps.
     */
    private static Map<String, Map<String, String>> fieldMaps = new ConcurrentHashMap();


    public static synchronized Map<String, Map<String, String>> getSourceModelExts() {
        if (sourceModelNames.isEmpty()) {
            IExtension[] extensions = Plugin.getExtensionPoint("com.selnotix.kmss.sys.anonym.relation").getExtensions();
            for (int i = 0; i < extensions.length; i++) {
                IExtension ext = extensions[i];
                if (!"*".equals(ext.getModel())) {
                    continue;
                }
                String categoryModelName =Plugin.getParamValueString(ext,"categoryModelName");
                String targetModelName =Plugin.getParamValueString(ext,"targetModelName");
                String fieldMap =Plugin.getParamValueString(ext,"fieldMap");
                String formatKeys =Plugin.getParamValueString(ext,"formatKeys");
                String listUrl=Plugin.getParamValueString(ext,"listUrl");
                String viewUrl=Plugin.getParamValueString(ext,"viewUrl");
                String attContentKey=Plugin.getParamValueString(ext,"attContentKey");

                Map<String, String> props = new HashMap<>();
                props.put("targetModelName",targetModelName);
                props.put("fieldMap",fieldMap);
                props.put("formatKeys",formatKeys);
                props.put("listUrl",listUrl);
                props.put("viewUrl",viewUrl);
                props.put("attContentKey",attContentKey);
                // A later extension with the same category model name replaces the earlier entry.
                sourceModelNames.put(categoryModelName,props);
            }
        }
        // Callers get the cache object itself, so any change they make to it is seen by every
        // later caller.
        return sourceModelNames;
    }

    public static synchronized Map<String, Map<String, String>> getFieldMaps() {
        if (fieldMaps.isEmpty()) {
            IExtension[] extensions = Plugin.getExtensionPoint("com.selnotix.kmss.sys.anonym.relation").getExtensions();
            for (int i = 0; i < extensions.length; i++) {
                IExtension ext = extensions[i];
                if (!"*".equals(ext.getModel())) {
                    continue;
                }
                String categoryModelName =Plugin.getParamValueString(ext,"categoryModelName");
                String targetModelName =Plugin.getParamValueString(ext,"targetModelName");
                String fieldMap =Plugin.getParamValueString(ext,"fieldMap");

                Map<String, String> props = new HashMap<>();
                props.put("targetModelName",targetModelName);

                // fieldMap 格式：key1:value1;key2:value2
                if(!"".equals(fieldMap)){
                    // For example "a:x;b:y" yields a=x and b=y; an item without a colon is
                    // skipped, and "a:x:z" keeps only a=x.
                    String[] arrs = fieldMap.split(";");
                    Map<String, String> kvs = new HashMap<>();
                    for (int j = 0; j < arrs.length; j++) {
                        String item = arrs[j];
                        String[] kv = item.split(":");
                        if(kv.length>1){
                            kvs.put(kv[0],kv[1]);
                        }
                    }
                    // Parsed pairs share one map with targetModelName, so a fieldMap key named
                    // targetModelName overwrites it.
                    props.putAll(kvs);
                }
                // As with the source cache, a repeated category model name keeps only the last
                // extension's entry.
                fieldMaps.put(categoryModelName,props);
            }
        }
        return fieldMaps;
    }

    //查找所有已经配置了插件的目标模型
    public static synchronized Map<String, Map<String, String>> getAllTargetModelName() {
        if (targetModelNames.isEmpty()) {
            IExtension[] extensions = Plugin.getExtensionPoint("com.selnotix.kmss.sys.anonym.model").getExtensions();
            for (int i = 0; i < extensions.length; i++) {
                IExtension ext = extensions[i];
                if (!"*".equals(ext.getModel())) {
                    continue;
                }
                String targetModelName =Plugin.getParamValueString(ext,"targetModelName");
                String dataBean =Plugin.getParamValueString(ext,"dataBean");
                String desc =Plugin.getParamValueString(ext,"desc");

                // An extension naming a class that cannot be loaded is left out of the cache, with
                // its stack trace printed.
                try {
                    ClassUtils.forName(targetModelName);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }
                Map<String, String> props = new HashMap<>();
                props.put("dataBean",dataBean);
                props.put("desc",desc);
                // A repeated target model name keeps only the last loadable extension's dataBean
                // and desc.
                targetModelNames.put(targetModelName,props);
            }
        }
        return targetModelNames;
    }

}
