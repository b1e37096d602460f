/*
 * Describes the formula functions contributed by plugins as a list of maps. getDataList asks
 * getFunctionList for each contributing class name and adds a locale suffix. addFunctions then
 * reads every "<name>.name" entry in the matching resource bundle, together with its key, title,
 * param and example entries. A bundle missing for the user's locale falls back to the unsuffixed
 * "Web" bundle.
 */
package com.selnotix.kmss.sys.rule.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 公式插件获取服务
 * 
 */
public class GetExtendFunsDescServiceImp implements IXMLDataBean {

	private static final String ID = "com.selnotix.kmss.sys.formula";
	private static final String FUNCTION_ITEM = "function";

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String model = requestInfo.getParameter("model");
		List<String> funcList = getFunctionList(model);
		// The suffix stays plain "Web" for zh_CN or when no user or locale is known; en_US gives
		// "Web_en_US", so class x.Funcs reads bundle x.FuncsWeb_en_US.
		String localStr = "Web";
		KMSSUser user = UserUtil.getKMSSUser();
		if (user != null) {
			Locale locale = user.getLocale();
			if (locale != null && !"zh_CN".equals(locale.toString()))
				localStr = "Web_" + locale.toString();
		}
		List<Map<String, String>> rtnVal = new ArrayList<Map<String, String>>();
		for (String func : funcList) {
			addFunctions(rtnVal, func + localStr);
		}
		return rtnVal;
	}

	/**
	 * 获取插件方法类
	 */
	private List<String> getFunctionList(String model) {
		// With no model only the "*" extensions are read; with a model only that model's, not
		// both.
		if (StringUtil.isNull(model))
			model = "*";
		List<String> rtnVal = new ArrayList<String>();
		IExtension[] extensions = Plugin.getExtensions(ID, model, FUNCTION_ITEM);
		if (extensions != null) {
			for (IExtension extension : extensions) {
				rtnVal.add(Plugin.getParamValueString(extension, "className"));
			}
			return rtnVal;
		}
		return rtnVal;
	}

	private void addFunctions(List<Map<String, String>> rtnVal, String baseName) {
		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle(baseName);
		} catch (MissingResourceException ew) {
			// 国际化指定语言无法获取到资源，尝试到中文
			if (baseName.indexOf("_") == -1)
				return;
			// The fallback cuts at the first underscore anywhere in the name, so
			// "x.FuncsWeb_en_US" becomes "x.FuncsWeb"; a name without an underscore has no
			// fallback and adds nothing.
			try {
				baseName = baseName.substring(0, baseName.indexOf("_"));
				bundle = ResourceBundle.getBundle(baseName);
			} catch (MissingResourceException e) {
				return;
			}
		}
		for (Enumeration<String> e = bundle.getKeys(); e.hasMoreElements();) {
			String key = e.nextElement();
			if (!key.endsWith(".name"))
				continue;
			// For key "sum.name", dropping four characters leaves "sum.", which prefixes the
			// sibling keys "sum.key", "sum.title", "sum.param" and "sum.example1".
			String func = key.substring(0, key.length() - 4);
			Map<String, String> node = new HashMap<String, String>();
			String text = getString(bundle, key);
			String textKey = getString(bundle, func + "key");
			String title = getString(bundle, func + "title");
			if (title == null)
				title = text;
			String value = getString(bundle, func + "param");
			// With text "Sum" and param "a,b" the value is "$Sum$(a,b)"; with no param it is
			// "$Sum$()".
			value = "$" + text + "$(" + (value == null ? "" : value) + ")";
			node.put("text", text);
			node.put("title", text);
			node.put("summary", title);
			node.put("value", value);
			node.put("key", textKey == null ? "" : textKey);
			node.put("func", func.substring(0, func.length() - 1));
			// Examples 1 to 9 are read until the first missing one; an example without its formula
			// is left out but does not stop the loop.
			for (int i = 1; i < 10; i++) {
				String example = getString(bundle, func + "example" + i);
				if (StringUtil.isNull(example)) {
					break;
				}
				String exampleFormula = getString(bundle, func + "exampleFormula" + i);
				if (StringUtil.isNotNull(exampleFormula)) {
					node.put("example" + i, example);
					node.put("exampleFormula" + i, exampleFormula);
				}
			}
			rtnVal.add(node);
		}
	}

	/**
	 * Missing keys give null instead of an exception, so callers can test optional entries.
	 */
	private String getString(ResourceBundle bundle, String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
