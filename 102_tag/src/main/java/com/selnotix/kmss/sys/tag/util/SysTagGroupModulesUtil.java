/*
 * Builds the list of modules that can group tags from the extensions registered at this class's
 * extension point. getModules keeps only extensions whose name attribute is module and that
 * declare a model. Each one becomes a map whose value is the model name and whose text is a
 * display label. The label is taken from the extension's message parameter as a resource key, or
 * else from that model's message key in the data dictionary.
 */
package com.selnotix.kmss.sys.tag.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysTagGroupModulesUtil {
	private static final String extensionPointId = "com.selnotix.kmss.sys.tag.group";

	public static List<Map<String, String>> getModules(RequestContext requestInfo)
			throws Exception {

		List<Map<String, String>> rtn = new ArrayList();
		IExtensionPoint point = Plugin.getExtensionPoint(extensionPointId);
		for (IExtension ext : point.getExtensions()) {

			if ("module".equals(ext.getAttribute("name"))){
				
				String model = ext.getModel();
				String msg = Plugin.getParamValueString(ext, "message");

				// Extensions without a model are skipped, so every returned entry has a non-empty
				// value.
				if (StringUtil.isNull(model)) {
					continue;
				}
				if (StringUtil.isNotNull(msg)) {
					msg = ResourceUtil.getString(msg);
				}else if (StringUtil.isNull(msg) && StringUtil.isNotNull(model)) {
					// If the model is not in the dictionary or has no message key, the text keeps
					// the empty message value.
					SysDictModel m =SysDataDict.getInstance().getModel(model);
					if(m != null && StringUtil.isNotNull(m.getMessageKey())){
						msg = ResourceUtil.getString(m.getMessageKey());
					}
				}
				
				Map<String, String> node = new HashMap<String, String>();
				node.put("value", model);
				node.put("text", msg);
				rtn.add(node);
			}
		}

		return rtn;
	}
}
