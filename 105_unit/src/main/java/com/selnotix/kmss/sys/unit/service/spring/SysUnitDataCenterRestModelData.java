/*
 * Supplies the options of a form data source. Each extension registered for the sys.unit rest
 * setting point adds its fdKey, mapped to the message resolved from its messageKey, in the order
 * getExtensions returns them. The imissive entry is added after them only when that module is
 * installed, and no default value is given.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.LinkedHashMap;
import java.util.Map;

public class SysUnitDataCenterRestModelData implements ICustomizeDataSource {


    @Override
    public Map<String, String> getOptions() {

        Map<String, String> optionMap = new LinkedHashMap<String, String>();
        IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.sys.unit.rest.setting", "*", "options");
        if (extensions != null && extensions.length > 0) {
            for (IExtension extension : extensions) {
                // A repeated fdKey overwrites the earlier label but keeps its first position in
                // the LinkedHashMap.
                optionMap.put(Plugin.getParamValueString(extension, "fdKey"), ResourceUtil.getString(Plugin.getParamValueString(extension, "messageKey")));
            }
        }
        // 当km-imissive模块存在的时候才会加imissive
        if (ProfileMenuUtil.moduleExist("/km/imissive")) {
            optionMap.put("imissive", ResourceUtil.getString("km-imissive:module.km.imissive"));
        }
        return optionMap;
    }

    @Override
    public String getDefaultValue() {
        return null;
    }
}
