/*
 * Lazily reads IMS settings contributed to a plugin extension point and caches them as a list of
 * string maps. The first call to getConfigs scans every extension, keeps those whose name
 * attribute is "config", and copies five parameters into one map each; later calls return the
 * cached list.
 */
package com.selnotix.kmss.sys.ims.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImsPluginUtil {
        private static final Log logger = LogFactory.getLog(ImsPluginUtil.class);
    private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.sys.ims.config";
    public static final String ITEM = "config";
    //名称
    public static final String IMSNAME = "imsName";
    //提醒端口
    public static final String AWAREPORT = "awarePort";
    //提醒地址
    public static final String AWAREIP = "awareIp";
    //提醒接口
    public static final String AWAREJSP = "awareJsp";
    //扩展参数
    public static final String EXTPARAMS = "extParams";

    /**
     * Shared cache filled by getConfigs and also used as its lock object; callers receive this
     * same list.
     */
    private static List<Map<String,String>> configs = new ArrayList();

    public static List<Map<String,String>> getConfigs() {
        // If no extension matched, the list stays empty and the next call scans the extension
        // point again.
        if (configs.isEmpty()) {
            synchronized (configs) {
                // 其他线程可能已在等待锁期间完成加载
                if (configs.isEmpty()) {
                IExtensionPoint extensionPoint = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
                IExtension[] extensions = extensionPoint.getExtensions();
                for (IExtension extension : extensions) {
                    // Extensions with any other name attribute are skipped.
                    String type = extension.getAttribute("name");
                    // 1、检查类型
                    if (ITEM.equals(type)) {
                        // Each matching extension yields one map keyed by the constants above,
                        // holding whatever Plugin.getParamValueString returns for each key.
                        Map<String, String> param = new HashMap();
                        param.put(IMSNAME, Plugin.getParamValueString(extension, IMSNAME));
                                                param.put(AWAREPORT, Plugin.getParamValueString(extension, AWAREPORT));
                        param.put(AWAREIP, Plugin.getParamValueString(extension, AWAREIP));
                        param.put(AWAREJSP, Plugin.getParamValueString(extension, AWAREJSP));
                                                param.put(EXTPARAMS, Plugin.getParamValueString(extension, EXTPARAMS));
                        configs.add(param);
                    }
                }
                }
            }
            // Logs whenever the list was empty on entry, including when another thread did the
            // loading.
            logger.debug("加载ims配置项扩展点项" + configs.size() + "个");
        }
        return configs;
    }
}
