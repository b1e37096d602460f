/*
 * Collects the registered standard-table style extensions and returns them as a list of maps for
 * an XML data request. Each extension of the point queried in getDataList becomes one map holding
 * its name, pathProfix and tbClassName parameters, in the order the extensions are returned.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.standardtable;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysStandardTableStyleExt implements IXMLDataBean {

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map> rtnVal = new ArrayList<Map>();
		IExtension[] extensions = Plugin
				.getExtensions("com.selnotix.kmss.sys.xform.standardtable.style",
						"*");
		// When no extension is registered, an empty list is returned rather than null, so callers
		// can iterate without a check.
		if (extensions == null) {
			return rtnVal;
		}
		for (int j = 0; j < extensions.length; j++) {
			String name = (String) Plugin.getParamValue(extensions[j], "name");
			String pathProfix = (String) Plugin.getParamValue(extensions[j],
					"pathProfix");
			String tbClassName = (String) Plugin.getParamValue(extensions[j],
					"tbClassName");
			// The map keys keep the parameter spellings, pathProfix included, so consumers must
			// read them by the same names.
			Map<String, String> node = new HashMap<String, String>();
			node.put("name", name);
			node.put("pathProfix", pathProfix);
			node.put("tbClassName", tbClassName);
			rtnVal.add(node);
		}
		return rtnVal;
	}

}
