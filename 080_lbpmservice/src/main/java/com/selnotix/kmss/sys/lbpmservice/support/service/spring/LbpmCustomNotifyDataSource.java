/*
 * Builds select options for custom notification types from plugin extensions, filtered by the
 * nodeType request parameter. setRequest must be called before getOptions, because without a node
 * type the returned map is empty.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSourceWithRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletRequest;

public class LbpmCustomNotifyDataSource implements ICustomizeDataSourceWithRequest {
    /**
     * Null until setRequest runs, and still null if the request has no nodeType parameter.
     */
    private String fdNodeType = null;
    private String defaultVal = "";

    @Override
    public Map<String, String> getOptions() {
        Map<String, String> options = new LinkedHashMap<String, String>();
        if (StringUtil.isNotNull(fdNodeType)) {
            IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.sys.lbpmservice.custom.notify",
                    "*");
            if (extensions != null) {
                // Each extension whose nodeType equals the requested one adds its messageKey as
                // the key and its notifyType as the value. A repeated messageKey keeps its first
                // position in the LinkedHashMap but takes the later value.
                for (int i = 0; i < extensions.length; i++) {
                    String nodeType = Plugin.getParamValueString(extensions[i], "nodeType");
                    if (fdNodeType.equals(nodeType)) {
                        options.put(Plugin.getParamValueString(extensions[i], "messageKey"),
                                Plugin.getParamValueString(extensions[i], "notifyType"));
                    }
                }
            }
        }
        return options;
    }

    @Override
    public String getDefaultValue() {
        // Always the empty string, since the field is never reassigned.
        return defaultVal;
    }

    @Override
    public void setRequest(ServletRequest request) {
        fdNodeType = request.getParameter("nodeType");
    }
}
