/*
 * Static entry points for identity validation: the validated-state checks pass their arguments
 * unchanged to SysIdentityValidationServiceImp, and checkNeedValidate decides whether any
 * requested validation type is currently switched on.
 */
package com.selnotix.kmss.sys.authentication.identity.util;

import com.selnotix.kmss.sys.authentication.identity.plugin.IdentityPlugin;
import com.selnotix.kmss.sys.authentication.identity.plugin.IdentityValidatePluginData;
import com.selnotix.kmss.sys.authentication.identity.service.spring.SysIdentityValidationServiceImp;

import java.util.List;

public class SysIdentityValidationUtil {

    public static boolean hasValidated(String modelPath, String modelName, String modelId, String fdKey) {
        return SysIdentityValidationServiceImp.hasValidated(modelPath, modelName, modelId, fdKey);
    }

    public static void putValidated(String modelPath, String modelName, String modelId, String fdKey) throws Exception {
        SysIdentityValidationServiceImp.putValidated(modelPath, modelName, modelId, fdKey);
    }

    /**
     * Returns true only when some plugin returned by getExtensionListBySwitch has a key contained
     * in validateTypes; a null or empty list on either side gives false, e.g. ["2"] against
     * enabled keys "1" and "2" gives true.
     */
    public static boolean checkNeedValidate(List<String> validateTypes) {
        if (validateTypes == null || validateTypes.isEmpty()) {
            return false;
        }
        List<IdentityValidatePluginData> pluginDatas = IdentityPlugin.getExtensionListBySwitch();
        if (pluginDatas == null || pluginDatas.isEmpty()) {
            return false;
        }
        for (IdentityValidatePluginData data : pluginDatas) {
            String key = data.getKey();
            if (validateTypes.contains(key)) {
                return true;
            }
        }
        return false;
    }
}
