/*
 * Supplies a customizable form field's options from the integration plugin configs, mapping each
 * fdIntegrationType to its displayName, and gives no default value.
 */
package com.selnotix.kmss.tic.core.mapping.plugins.taglib;

import com.selnotix.kmss.tic.core.mapping.plugins.TicCoreMappingIntegrationPlugins;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicCorePluginsDataSource implements ICustomizeDataSource {


    @Override
    public String getDefaultValue() {
        return null;
    }

    @Override
    public Map<String, String> getOptions() {
        List<Map<String, String>> pluginsList = TicCoreMappingIntegrationPlugins.getConfigs();
        // HashMap keeps no order, so options may come out in any order. A repeated
        // fdIntegrationType keeps the last display name read.
        Map<String, String> optMap = new HashMap<>();
        for (Map<String, String> pluginsMap:pluginsList){
            String key = pluginsMap.get("fdIntegrationType");
            String display = pluginsMap.get("displayName");
            optMap.put(key, display);
        }
        return optMap;
    }
}
