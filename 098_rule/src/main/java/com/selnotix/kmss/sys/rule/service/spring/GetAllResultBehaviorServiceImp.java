/*
 * Lists result behaviors from plugin extensions, grouped by behavior type, for the "*" model plus
 * the model named in the request. Each group holds a translated type label with its value, and a
 * list of its behaviors with translated text and value. Labels are bundle:key strings resolved
 * against the current request.
 */
package com.selnotix.kmss.sys.rule.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class GetAllResultBehaviorServiceImp implements IXMLDataBean {

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		List<IExtension> extensionList = new ArrayList<IExtension>();
		IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.sys.rule.behavior", "*", "resultBehavior");
		extensionList.addAll(ArrayUtil.asList(extensions));
		String model = requestInfo.getParameter("model");
		if (StringUtil.isNotNull(model)) {
			extensions = Plugin.getExtensions("com.selnotix.kmss.sys.rule.behavior", model, "resultBehavior");
			extensionList.addAll(ArrayUtil.asList(extensions));
		}
		// Maps each type value to its label text; the first extension seen for a type supplies the
		// label, and global extensions come first.
		Map<String, String> types = new HashMap<String, String>();
		for (IExtension extension : extensionList) {
			String typeText = (String) Plugin.getParamValue(extension, "behaviorTypeText");
			String typeValue = (String) Plugin.getParamValue(extension, "behaviorTypeValue");
			if (!types.containsKey(typeValue) ) {
				types.put(typeValue, typeText);
			}
		}
		// Groups come out in HashMap key order, not in extension order.
		for (String typeValue : types.keySet()) {
			Map<String, Object> elem = new HashMap<String, Object>();
			JSONObject typeJson = new JSONObject();
			// For a label "b:k", "b" is the bundle and "k" the message key.
			String bundle = types.get(typeValue).split(":")[0];
			String key = types.get(typeValue).split(":")[1];
			typeJson.put("text", ResourceUtil.getString(requestInfo.getRequest(), key, bundle));
			typeJson.put("value", typeValue);
			elem.put("type", typeJson);
			List behaviorList = new ArrayList();
			// Every extension is scanned again for each type, and behaviors are not de-duplicated,
			// so an entry present in both lists appears twice.
			for (IExtension extension : extensionList) {
				if (typeValue.equals(Plugin.getParamValue(extension, "behaviorTypeValue"))) {
					String text = (String) Plugin.getParamValue(extension, "behaviorText");
					String value = (String) Plugin.getParamValue(extension, "behaviorValue");
					bundle = text.split(":")[0];
					key = text.split(":")[1];
					JSONObject behaviorJson = new JSONObject();
					behaviorJson.put("text", ResourceUtil.getString(requestInfo.getRequest(), key, bundle));
					behaviorJson.put("value", value);
					behaviorList.add(behaviorJson);
				}
			}
			elem.put("behaviors", behaviorList);
			rtnList.add(elem);
		}
		return rtnList;
	}
}
