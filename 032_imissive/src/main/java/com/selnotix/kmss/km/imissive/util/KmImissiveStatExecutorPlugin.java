/*
 * Reads the statistics extension point. getStatExtensions lists every stat item,
 * getExtensionForStat picks one by its type parameter, and the remaining getters read named
 * parameters from a chosen extension. Callers first obtain an extension, then pass it to getStat
 * or to the string getters.
 */
package com.selnotix.kmss.km.imissive.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.km.imissive.service.stat.KmImissiveStatExecutor;

/**
 * 处文统计插件点
 *
 */
public class KmImissiveStatExecutorPlugin {

    private static final String STAT_POINT = "com.selnotix.kmss.km.imissive.stat";

    private static final String STAT_ITEM = "stat";

    /**
     * Key 1 selects type.stat, 2 selects deliver.stat and 3 selects trend.stat. Any other key,
     * null included, searches with an empty type.
     */
    public static IExtension getExtensionForStat(String key) {
        IExtension[] extensions = getStatExtensions();
        String type = "";
        if( "1".equals(key)) {
            type = "type.stat";
        }else if( "2".equals(key)){
            type = "deliver.stat";
        }else if( "3".equals(key)){
            type = "trend.stat";
        }
        return Plugin.getExtension(extensions, "type", type);
    }

    public static IExtension[] getStatExtensions() {
        return Plugin.getExtensions(STAT_POINT, "*", STAT_ITEM);
    }

    /**
     * Casts the executor parameter, so the extension must declare a KmImissiveStatExecutor there.
     */
    public static KmImissiveStatExecutor getStat(IExtension extension) {
        return (KmImissiveStatExecutor) Plugin.getParamValue(extension,
                "executor");
    }

    /**
     * Each string getter casts its own named parameter. conditionJsp4m is read separately from
     * conditionJsp.
     */
    public static String getChartType(IExtension extension) {
        return (String) Plugin.getParamValue(extension, "chartType");
    }

    public static String getConditionJsp(IExtension extension) {
        return (String) Plugin.getParamValue(extension, "conditionJsp");
    }

    public static String getConditionJsp4m(IExtension extension) {
        return (String) Plugin.getParamValue(extension, "conditionJsp4m");
    }

    public static String getShowForward(IExtension extension) {
        return (String) Plugin.getParamValue(extension, "showForward");
    }

    public static String getExtJs(IExtension extension) {
        return (String) Plugin.getParamValue(extension, "extJs");
    }

}
