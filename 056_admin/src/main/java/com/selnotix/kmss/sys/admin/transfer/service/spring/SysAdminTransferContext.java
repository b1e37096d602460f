/*
 * Carries the inputs of a transfer run: a read-only view of the plugin configuration, from which
 * the unid, name and path entries are read by key, and a parameter map that steps can read and
 * write.
 */
package com.selnotix.kmss.sys.admin.transfer.service.spring;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.map.UnmodifiableMap;

public class SysAdminTransferContext {

    public SysAdminTransferContext(Map<String, String> pluginConfigMap,
            Map<String, String> parameterMap) {
        this.pluginConfigMap = UnmodifiableMap.decorate(pluginConfigMap);
        // The parameter map is kept as given, not wrapped, so setParameter writes into the
        // caller's map. With a null map, getParameter returns null but setParameter throws.
        this.parameterMap = parameterMap;
    }

    private Map<String, String> pluginConfigMap = null;

    public Map<String, String> getPluginConfigMap() {
        return this.pluginConfigMap;
    }

    public String getUUID() {
        return this.pluginConfigMap.get("unid");
    }

    public String getName() {
        return this.pluginConfigMap.get("name");
    }

    public String getPath() {
        return this.pluginConfigMap.get("path");
    }

    /**
     * Field initializers run before the constructor body, so the value the constructor assigns is
     * the one that remains.
     */
    private Map<String, String> parameterMap = new HashMap<String, String>();

    public Map<String, String> getParameterMap() {
        return this.parameterMap;
    }

    public String getParameter(String key) {
        if (this.parameterMap != null) {
            return this.parameterMap.get(key);
        }
        return null;
    }

    public void setParameter(String key, String value) {
        this.parameterMap.put(key, value);
    }
}
