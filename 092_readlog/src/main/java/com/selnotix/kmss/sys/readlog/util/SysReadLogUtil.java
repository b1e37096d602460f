/*
 * Loads, once per class lifetime, the read-info update services registered as plugin extensions
 * and keys them by model name. Each call returns the cached map and adds the known model names to
 * the caller's set.
 */
package com.selnotix.kmss.sys.readlog.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogUpdInfoService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SysReadLogUtil {

    private static final String SERVICE_POINT = "com.selnotix.kmss.sys.readlog.updateReadInfo";
    private static final String SERVICE_ITEM = "config";
    private static final String PARAM_MODELNAME = "modelName";
    private static final String PARAM_SERVICE = "service";
    /**
     * Stays null until the first call, which builds it. After that, every caller receives this
     * same map instance.
     */
    private static Map<String, ISysReadLogUpdInfoService> serviceMap = null;

    private static Set<String> modelSet = null;

    /**
     * Synchronized so concurrent first calls build the cache only once. modelNames must be
     * non-null and writable, because it is filled as an output.
     */
    public static synchronized Map<String, ISysReadLogUpdInfoService> queryUpdExtensions(Set<String> modelNames) {

        if (serviceMap == null) {

            serviceMap = new HashMap<String, ISysReadLogUpdInfoService>();

            modelSet = new HashSet<String>();

            IExtension[] extensions = Plugin.getExtensions(SERVICE_POINT,
                    "*", SERVICE_ITEM);

            if (extensions == null || extensions.length == 0) {
                return serviceMap;
            }

            // If a model name repeats, the last extension's service wins in the map, while the set
            // holds the name once.
            for (IExtension extension : extensions) {
                String modelName = (String) Plugin.getParamValue(extension,
                        PARAM_MODELNAME);

                modelSet.add(modelName);
                ISysReadLogUpdInfoService service = (ISysReadLogUpdInfoService) Plugin
                        .getParamValue(extension, PARAM_SERVICE);
                serviceMap.put(modelName, service);
            }

        }
        modelNames.addAll(modelSet);
        return serviceMap;

    }

}
