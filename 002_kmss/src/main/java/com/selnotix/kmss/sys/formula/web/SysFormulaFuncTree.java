/*
 * Builds the list of formula functions sent to a client: getDataList gathers function names for
 * the request's model, picks a locale suffix from the current user, and calls addFunctions once
 * per name. addFunctions loads the matching resource bundle and turns each "*.name" entry into a
 * map of display text, insert value, key and examples; getString makes a missing key null.
 */
package com.selnotix.kmss.sys.formula.web;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.formula.parser.FormulaPlugin;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SysFormulaFuncTree implements IXMLDataBean {

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String model = requestInfo.getParameter("model");
		List<String> funcList = FormulaPlugin.getFunctionList(model);
		String funcs = requestInfo.getParameter("funcs");
		// The suffix stays "Web" with no user, no locale or a zh_CN locale; otherwise en_US gives
		// "Web_en_US".
		String localStr = "Web";
		KMSSUser user = UserUtil.getKMSSUser();
		if (user != null) {
			Locale locale = user.getLocale();
			if (locale != null && !"zh_CN".equals(locale.toString())) {
				localStr = new StringBuilder("Web_").append(locale.toString()).toString();
			}
		}

		// Names from the funcs parameter, split on ';', are passed to ArrayUtil.concatTwoList
		// along with the model's list.
		if (StringUtil.isNotNull(funcs)) {
			ArrayUtil.concatTwoList(Arrays.asList(funcs.split(";")), funcList);
		}

		List<Map<String, String>> rtnVal = new ArrayList<Map<String, String>>();
		for (String func : funcList) {
			addFunctions(rtnVal, new StringBuilder(String.valueOf(func)).append(localStr).toString());
		}

		return rtnVal;

	}

	private String getString(ResourceBundle bundle, String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private void addFunctions(List<Map<String, String>> rtnVal, String baseName) {
		ResourceBundle bundle;
		try {
			bundle = ResourceBundle.getBundle(baseName);
		} catch (MissingResourceException e) {
			// On a miss the name is cut at its first '_' and tried once more, so "AbcWeb_en_US"
			// falls back to "AbcWeb"; otherwise nothing is added.
			if (baseName.indexOf("_") == -1) {
				return;
			} else {
				try {
					baseName = baseName.substring(0, baseName.indexOf("_"));
					bundle = ResourceBundle.getBundle(baseName);
				} catch (MissingResourceException e2) {
					return;
				}
			}
		}

		Enumeration<String> e = bundle.getKeys();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			if (!key.endsWith(".name")) {
				continue;
			}

			// Drops "name" but keeps the dot: "sum.name" gives "sum.", so the siblings read are
			// "sum.key", "sum.title", "sum.param", "sum.example1".
			String func = key.substring(0, key.length() - 4);
			Map<String, String> node = new HashMap<String, String>();

			String text = getString(bundle, key);
			String textKey = getString(bundle, new StringBuilder(func).append("key").toString());
			String title = getString(bundle, new StringBuilder(func).append("title").toString());
			if (title == null) {
				title = text;
			}

			String value = getString(bundle, new StringBuilder(func).append("param").toString());
			// Text "Sum" with param "a,b" gives "$Sum$(a,b)"; no param gives "$Sum$()".
			value = new StringBuilder("$").append(text).append("$(").append(value == null ? "" : value).append(")").toString();

			node.put("text", text);
			node.put("title", text);
			node.put("summary", title);
			node.put("value", value);
			node.put("key", textKey == null ? "" : textKey);
			// At most nine examples; the loop stops at the first missing or empty one, and an
			// example with an empty formula is skipped without stopping it.
			for (int i = 1; i < 10; i++) {
				String example = getString(bundle, new StringBuilder(func).append("example").append(i).toString());
				if (StringUtil.isNull(example)) {
					break;
				}

				String exampleFormula = getString(bundle, new StringBuilder(func).append("exampleFormula").append(i).toString());
				if (StringUtil.isNotNull(exampleFormula)) {
					node.put(new StringBuilder("example").append(i).toString(), example);
					node.put(new StringBuilder("exampleFormula").append(i).toString(), exampleFormula);
				}
			}

			rtnVal.add(node);
		}
	}

}
