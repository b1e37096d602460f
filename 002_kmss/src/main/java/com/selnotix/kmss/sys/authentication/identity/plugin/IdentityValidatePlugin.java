/*
 * Builds a cached, sorted list of identity validation entries from the plugin extensions
 * registered under one extension point, taking each entry's key, name and integer order from the
 * extension parameters. getExtensionListAll fills the cache once under a lock, and every other
 * method reads through it. The two filter methods create a config object by reflection, read a
 * semicolon-separated list of enabled keys from its data map and return the cached entries whose
 * key is listed. getPluginData looks up a single entry by key in the same cached list.
 */
package com.selnotix.kmss.sys.authentication.identity.plugin;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IdentityValidatePlugin {

    /**
     * Extension point queried with the "*" filter and the "validateType" element to collect every
     * registered validation method.
     */
    private static final String ID = "com.selnotix.kmss.elec.core.identity.validate";

    /**
     * Lock object for the double-checked initialisation of extensionListAll.
     */
    private static Object all = new Object();

    /**
     * Filled on the first getPluginData call with the reference returned by getExtensionListAll,
     * so both fields point to the same list.
     */
    private static List<IdentityValidateData> extensionList = null;

    /**
     * Volatile so a thread that skips the lock in the double-checked read still sees a fully built
     * and sorted list published by another thread.
     */
    private static volatile List<IdentityValidateData> extensionListAll = null;

    /**
     * 获取已开启身份验证方式的插件数据
     */
    public static List<IdentityValidateData> getExtensionListBySwitch() {
        List<IdentityValidateData> returnList = new ArrayList<>();
        List<IdentityValidateData> extList = getExtensionListAll();
        BaseAppConfig appConfig = null;
        // Any failure here, such as the class being absent, not instantiable or not a
        // BaseAppConfig, is swallowed and leaves appConfig null, so the method returns an empty
        // list.
        try {
            appConfig = (BaseAppConfig) ClassUtils
                    .forName("com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig")
                    .newInstance();
        } catch (Exception e) {
        }
        if (appConfig != null) {
            Map<String, String> dataMap = appConfig.getDataMap();
            String identityVifiType = dataMap.get("Identity.verifi.type");
            if (StringUtil.isNotNull(identityVifiType)) {
                // A value like "sms;face" yields ["sms","face"]; the result follows the order of
                // extList, not of this array, and the break adds each entry at most once even if
                // its key is repeated.
                String[] types = identityVifiType.split(";");
                if (extList != null && !extList.isEmpty()) {
                    for (IdentityValidateData data : extList) {
                        for (String key : types) {
                            if (key.equals(data.getKey())) {
                                returnList.add(data);
                                break;
                            }
                        }
                    }
                }
            }
            // Sorting again keeps the result in the element type's natural order no matter how the
            // matches were collected.
            Collections.sort(returnList);
        }
        return returnList;
    }

    /**
     * 获取认证模块中已开启身份验证方式的插件数据
     */
    public static List<IdentityValidateData> getExtensionListByAuthModule() {
        List<IdentityValidateData> returnList = new ArrayList<>();
        List<IdentityValidateData> extList = getExtensionListAll();
        BaseAppConfig appConfig = null;
        try {
            appConfig = (BaseAppConfig) ClassUtils
                    .forName("com.selnotix.kmss.elec.authentication.model.IdentityConfig")
                    .newInstance();
        } catch (Exception e) {
        }
        // Same matching as getExtensionListBySwitch, but against a different config class and the
        // "Identity.verify.type" key.
        if (appConfig != null) {
            Map<String, String> dataMap = appConfig.getDataMap();
            String identityVifiType = dataMap.get("Identity.verify.type");
            if (StringUtil.isNotNull(identityVifiType)) {
                String[] types = identityVifiType.split(";");
                if (extList != null && !extList.isEmpty()) {
                    for (IdentityValidateData data : extList) {
                        for (String key : types) {
                            if (key.equals(data.getKey())) {
                                returnList.add(data);
                                break;
                            }
                        }
                    }
                }
            }
            Collections.sort(returnList);
        }
        return returnList;
    }

    public static List<IdentityValidateData> getExtensionListAll() {
        if (extensionListAll == null) {
            synchronized (all) {
                if (extensionListAll == null) {
                    // Runs only on the first call; after the list is assigned, later calls return
                    // the cached list without querying the plugin registry again.
                    IExtension[] extensions = Plugin.getExtensions(ID, "*",
                            "validateType");
                    List<IdentityValidateData> list = new ArrayList<>();
                    // 获取插件信息列表
                    if (extensions != null && extensions.length > 0) {
                        for (IExtension extension : extensions) {
                            IdentityValidateData data = new IdentityValidateData();
                            data.setKey(Plugin.getParamValueString(extension,
                                    "key"));
                            data.setName(Plugin.getParamValueString(extension,
                                    "name"));
                            // The order parameter must be an integer string. Integer.parseInt
                            // throws NumberFormatException otherwise, and the cache is not
                            // set.
                            data.setOrder(Integer.parseInt(Plugin.getParamValueString(extension,
                                    "order")));
                            list.add(data);
                        }
                    }
                    Collections.sort(list);
                    // Assigned only after sorting, so other threads never observe a partly built
                    // or unsorted list.
                    extensionListAll = list;
                }
            }
        }
        return extensionListAll;
    }

    /**
     * 根据key获取对应的pluginData数据
     */
    public static IdentityValidateData getPluginData(
            String key) {
        // Checked without a lock; racing callers all end up storing the same cached reference.
        if (extensionList == null) {
            extensionList = getExtensionListAll();
        }
        if (extensionList != null && !extensionList.isEmpty()) {
            for (IdentityValidateData data : extensionList) {
                // The key must not be null when any entry exists; null is returned when no entry's
                // key matches.
                if (key.equals(data.getKey())) {
                    return data;
                }
            }
        }
        return null;
    }
}
