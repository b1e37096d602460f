/*
 * Builds form options from the registered plugin types, keyed by mainModelName with each type's
 * name resolved as a resource key into display text. Types come from RegisterPlugin's cached list;
 * any error is logged and yields an empty map.
 */
package com.selnotix.kmss.tic.core.register;

import com.selnotix.kmss.sys.cluster.util.Logger;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterDataSource implements ICustomizeDataSource {

    @Override
    public String getDefaultValue() {
        return null;
    }

    @Override
    public Map<String, String> getOptions() {
        try {
            List<RegisterPluginData> registers = RegisterPlugin.getExtensionList();
            Map<String, String> result = new HashMap<>();
            for (RegisterPluginData data : registers) {
                String mainModelName = data.getMainModelName();
                // A later entry with the same mainModelName replaces the earlier one's name.
                String name = ResourceUtil.getString(data.getName());
                result.put(mainModelName, name);
            }
            return result;
        } catch (Exception e) {
            Logger.get().error("获取注册列表发生错误", e);
            return new HashMap<>();
        }
    }

}
