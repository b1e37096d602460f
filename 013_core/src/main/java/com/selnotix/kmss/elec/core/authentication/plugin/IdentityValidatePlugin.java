/*
 * Discovers identity validation extensions registered under one plugin extension point and turns
 * each into an IdentityValidateData sorted by its natural order. getExtensionList and
 * getExtensionListAll build their lists lazily with double-checked locking and keep them in static
 * fields for all later calls. The two filtered getters start from the enabled list and keep only
 * entries whose key appears in a semicolon-separated setting read from a configuration class
 * created by reflection. getPluginData searches the enabled cache by key.
 */
package com.selnotix.kmss.elec.core.authentication.plugin;

import com.selnotix.kmss.elec.core.authentication.IElecCoreInentityValidate;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 身份校验插件
 */
public class IdentityValidatePlugin {
    /**
     * Extension point id queried, together with the validateType element, by both list builders.
     */
    private static final String ID = "com.selnotix.kmss.elec.core.identity.validate";

    /**
     * Lock for the lazy build of extensionListAll. It is separate from the class lock used for
     * extensionList, so the two caches build independently.
     */
    private static Object all = new Object();

    /**
     * Cached enabled extensions. The field is volatile so the unlocked first check sees a fully
     * assigned list.
     */
    private static volatile List<IdentityValidateData> extensionList = null;

    private static volatile List<IdentityValidateData> extensionListAll = null;

    /**
     * Keeps enabled extensions whose key appears in the semicolon-separated Identity.verifi.type
     * value of PasswordSecurityConfig. For example, a value "a;c" with enabled keys a, b and c
     * yields [a, c] after sorting. A null or empty setting yields an empty list.
     */
    public static List<IdentityValidateData> getExtensionListBySwitch() {
        List<IdentityValidateData> returnList = new ArrayList<>();
        List<IdentityValidateData> extList = getExtensionList();
        BaseAppConfig appConfig = null;
        try {
            // Any failure to load or instantiate the configuration class returns the empty list
            // instead of an error.
            appConfig = (BaseAppConfig) ClassUtils
                    .forName("com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig").newInstance();
        } catch (Exception e1) {
            return returnList;
        }
        Map<String, String> dataMap = appConfig.getDataMap();
        String identityVifiType = dataMap.get("Identity.verifi.type");
        if (StringUtil.isNotNull(identityVifiType)) {
            String[] arr = identityVifiType.split(";");
            if (extList != null && !extList.isEmpty()) {
                for (IdentityValidateData data : extList) {
                    // The break keeps each extension at most once, even when its key is repeated
                    // in the setting.
                    for (String key : arr) {
                        if (key.equals(data.getKey())) {
                            returnList.add(data);
                            break;
                        }
                    }
                }
            }
        }
        Collections.sort(returnList);
        return returnList;
    }

    /**
     * Uses the same filtering as getExtensionListBySwitch, but reads the keys from IdentityConfig
     * under Identity.verify.type.
     */
    public static List<IdentityValidateData> getExtensionListByAuthModule() {
        List<IdentityValidateData> returnList = new ArrayList<>();
        List<IdentityValidateData> extList = getExtensionList();
        BaseAppConfig appConfig = null;
        try {
            appConfig = (BaseAppConfig) ClassUtils
                    .forName("com.selnotix.kmss.elec.authentication.model.IdentityConfig").newInstance();
        } catch (Exception e1) {
            return returnList;
        }
        Map<String, String> dataMap = appConfig.getDataMap();
        String identityVifiType = dataMap.get("Identity.verify.type");
        if (StringUtil.isNotNull(identityVifiType)) {
            String[] arr = identityVifiType.split(";");
            if (extList != null && !extList.isEmpty()) {
                for (IdentityValidateData data : extList) {
                    for (String key : arr) {
                        if (key.equals(data.getKey())) {
                            returnList.add(data);
                            break;
                        }
                    }
                }
            }
        }
        Collections.sort(returnList);
        return returnList;
    }

    /**
     * Builds the enabled list once and caches it for the life of the class, so isValidateEnabled
     * is evaluated only during the first build.
     */
    public static List<IdentityValidateData> getExtensionList() {
        if (extensionList == null) {
            synchronized (IdentityValidatePlugin.class) {
                if (extensionList == null) {
                    IExtension[] extensions = Plugin.getExtensions(ID, "*", "validateType");
                    List<IdentityValidateData> list = new ArrayList<>();
                    for (IExtension extension : extensions) {
                        IElecCoreInentityValidate validateBean = (IElecCoreInentityValidate) Plugin
                                .getParamValue(extension, "validateBean");
                        try {
                            // An extension with a null or disabled bean is left out.
                            if (validateBean != null && validateBean.isValidateEnabled()) {
                                IdentityValidateData data = new IdentityValidateData();
                                data.setKey(Plugin.getParamValueString(extension, "key"));
                                data.setName(Plugin.getParamValueString(extension, "name"));
                                data.setOrder(Integer.parseInt(Plugin.getParamValueString(extension, "order")));
                                data.setValidateBean(validateBean);

                                list.add(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    Collections.sort(list);
                    // The list is assigned only after sorting, so other threads never see a partly
                    // built list.
                    extensionList = list;
                }
            }

        }
        return extensionList;
    }

    /**
     * Works like getExtensionList but keeps every extension, including those with a null or
     * disabled bean.
     */
    public static List<IdentityValidateData> getExtensionListAll() {
        if (extensionListAll == null) {
            synchronized (all) {
                if (extensionListAll == null) {
                    IExtension[] extensions = Plugin.getExtensions(ID, "*", "validateType");
                    List<IdentityValidateData> list = new ArrayList<>();
                    for (IExtension extension : extensions) {
                        IdentityValidateData data = new IdentityValidateData();

                        data.setKey(Plugin.getParamValueString(extension, "key"));
                        data.setName(Plugin.getParamValueString(extension, "name"));
                        // Here a non-numeric order is not caught. The exception leaves
                        // extensionListAll null, so the next call retries the whole build.
                        data.setOrder(Integer.parseInt(Plugin.getParamValueString(extension, "order")));
                        data.setValidateBean(
                                (IElecCoreInentityValidate) Plugin.getParamValue(extension, "validateBean"));
                        list.add(data);
                    }
                    Collections.sort(list);
                    extensionListAll = list;
                }
            }

        }
        return extensionListAll;
    }

    /**
     * Looks up by key among enabled extensions only, returning the first match or null when none
     * matches.
     */
    public static IdentityValidateData getPluginData(String key) {
        if (extensionList == null) {
            getExtensionList();
        }
        for (IdentityValidateData data : extensionList) {
            if (key.equals(data.getKey())) {
                return data;
            }
        }
        return null;
    }
}
