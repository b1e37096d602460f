/*
 * Builds the catalogue of built-in rule variables, grouped by variable type, from plugin
 * extensions. Types and variables are each collected from the "*" extensions and, when a "model"
 * request parameter is given, from that model's extensions too. Each type becomes a map with its
 * key, its translated name and an otherVars list of the variables whose varType matches it. Labels
 * are stored as bundle:key strings and translated against the current request.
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

/**
 * 获得所有内置变量
 * 
 */
public class GetAllInternalVarServiceImp implements IXMLDataBean {

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		List<IExtension> varTypeExtensions = getAllVarTypeExtension(requestInfo);
		List<IExtension> varExtensions = getAllVarExtension(requestInfo);
		// Type keys already emitted; the first extension with a given key wins, so a "*" type
		// hides a model type with the same key because "*" extensions are listed first.
		List<String> varTypeKeyList = new ArrayList<String>();
		for (IExtension varTypeExtension : varTypeExtensions) {
			Map<String, Object> varTypeElem = new HashMap<String, Object>();
			String varTypekey = (String) Plugin.getParamValue(varTypeExtension, "key");
			String varTypeValue = (String) Plugin.getParamValue(varTypeExtension, "value");
			// The value has the form bundle:key: for "b:k", index 0 gives bundle "b" and index 1
			// gives key "k", so a value without a colon throws here.
			String bundle = varTypeValue.split(":")[0];
			String key = varTypeValue.split(":")[1];
			varTypeValue = ResourceUtil.getString(requestInfo.getRequest(), key, bundle);
			if (varTypeKeyList.contains(varTypekey)) {
				continue;
			}
			varTypeKeyList.add(varTypekey);
			// Per-type list of variable values already added, so a variable declared in both
			// sources is listed once under this type.
			List<String> varValueList = new ArrayList<String>();
			List varElems = new ArrayList();
			for (IExtension varExtension : varExtensions) {
				String varType = (String) Plugin.getParamValue(varExtension, "varType");
				// Variables with no varType belong to no group and are skipped.
				if (StringUtil.isNull(varType)) {
					continue;
				}
				if (varType.equals(varTypekey) && !varValueList.contains(Plugin.getParamValue(varExtension, "value"))) {
					varValueList.add((String) Plugin.getParamValue(varExtension, "value"));
					JSONObject varElem = new JSONObject();
					String text = (String) Plugin.getParamValue(varExtension, "text");
					bundle = text.split(":")[0];
					key = text.split(":")[1];
					varElem.put("text", ResourceUtil.getString(requestInfo.getRequest(), key, bundle));
					varElem.put("value", Plugin.getParamValue(varExtension, "value"));
					varElem.put("type", Plugin.getParamValue(varExtension, "type"));
					varElems.add(varElem);
				}
			}
			varTypeElem.put("key", varTypekey);
			varTypeElem.put("value", varTypeValue);
			varTypeElem.put("otherVars", varElems);
			rtnList.add(varTypeElem);
		}
		return rtnList;
	}

	/**
	 * Global "*" extensions are added before the model's, which decides which duplicate survives
	 * in getDataList.
	 */
	private List<IExtension> getAllVarTypeExtension(RequestContext requestInfo) {
		List<IExtension> extensionList = new ArrayList<IExtension>();
		IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.sys.rule.varType", "*", "varType");
		extensionList.addAll(ArrayUtil.asList(extensions));
		String model = requestInfo.getParameter("model");
		if (StringUtil.isNotNull(model)) {
			extensions = Plugin.getExtensions("com.selnotix.kmss.sys.rule.varType", model, "varType");
			extensionList.addAll(ArrayUtil.asList(extensions));
		}
		return extensionList;
	}

	private List<IExtension> getAllVarExtension(RequestContext requestInfo) {
		List<IExtension> extensionList = new ArrayList<IExtension>();
		IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.sys.rule.variable", "*", "variable");
		extensionList.addAll(ArrayUtil.asList(extensions));
		String model = requestInfo.getParameter("model");
		if (StringUtil.isNotNull(model)) {
			extensions = Plugin.getExtensions("com.selnotix.kmss.sys.rule.variable", model, "variable");
			extensionList.addAll(ArrayUtil.asList(extensions));
		}
		return extensionList;
	}

}
