/*
 * Supplies control type options for a form field from the 'controlType' extensions, as
 * value-to-name pairs kept in extension order. setRequest must run before getOptions: when the
 * request carries a lbpmExtBusinessAuthDetailForm attribute, the option with value '0' is left
 * out. The default value is always an empty string.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.service.spring;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpmext.businessauth.util.LbpmExtBusinessAuthUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSourceWithRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletRequest;

public class LbpmExtBusinessAuthTypeDataSource implements ICustomizeDataSourceWithRequest {

	private String defaultVal = "";
	
	private boolean isAuthDetail = false;

	public Map<String, String> getOptions() {
		Map<String, String> options = new LinkedHashMap<String, String>();
		IExtension[] extensions = LbpmExtBusinessAuthUtil
				.getLbpmExtBusinessAuthExtensions("controlType");
		if (extensions != null) {
			for (int i = 0; i < extensions.length; i++) {
				String value = Plugin.getParamValueString(extensions[i], "value");
				// Only value '0' is skipped. A later extension repeating a value overwrites the
				// earlier name but keeps the first position.
				if(isAuthDetail && "0".equals(value)) {
					continue;
				}
				String name = Plugin.getParamValueString(extensions[i], "name");
				options.put(value, name);
			}
		} else {
			return options;
		}
		return options;
	}

	public String getDefaultValue() {
		return defaultVal;
	}

	public void setRequest(ServletRequest request) {
		Object attribute = request.getAttribute("lbpmExtBusinessAuthDetailForm");
		if(attribute != null) {
			isAuthDetail = true;
		}
	}

}
