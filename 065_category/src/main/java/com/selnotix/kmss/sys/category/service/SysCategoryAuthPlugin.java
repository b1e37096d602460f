/*
 * Picks the category auth filter registered for a model name at a plugin extension point, and
 * falls back to a filter that changes nothing.
 */
package com.selnotix.kmss.sys.category.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

public class SysCategoryAuthPlugin {
    private static final String AUTH_POINT = "com.selnotix.kmss.sys.category.auth.filter";

    public static ISysCategoryAuthFilter getFilter(String modelName) {
	// Only dataFilter extensions are considered, and when none exist or none declares the model
	// name, a fresh no-op filter is returned.
	IExtension[] extensions = Plugin.getExtensions(AUTH_POINT, "*", "dataFilter");
	if (extensions.length > 0) {
	    IExtension extension = Plugin.getExtension(extensions, "modelName", modelName);
	    if (extension != null) {
		return (ISysCategoryAuthFilter) Plugin.getParamValue(extension, "filter");
	    }
	}
	// 未配置扩展时返回不做过滤的实现
	return new ISysCategoryAuthFilter() {
	    @Override
	    public void hqlFilter(RequestContext request, HQLInfo hqlInfo) throws Exception { /* 空白 */ }
	};
    }
}
