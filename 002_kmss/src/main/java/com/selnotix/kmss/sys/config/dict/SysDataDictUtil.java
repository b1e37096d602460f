/*
 * Helpers for dictionary properties: one fills a property's dialog JavaScript template with field
 * names, the multi-select flag, localized messages and escaped request parameters. The other
 * reports whether a property's type names a class under com.selnotix.kmss.
 */
package com.selnotix.kmss.sys.config.dict;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class SysDataDictUtil {
	public static String getDialogJs(SysDictCommonProperty property, RequestContext requestContext, String idField, String nameField, boolean mulSelect) {
		String jsCode = property.getDialogJS();
		jsCode = jsCode.replaceAll("!\\{idField\\}", idField);
		jsCode = jsCode.replaceAll("!\\{nameField\\}", nameField);
		jsCode = jsCode.replaceAll("!\\{mulSelect\\}",
				mulSelect ? "true" : "false");
		Pattern p = Pattern.compile("!\\{message\\(([^\\}]+)\\)}");
		Matcher m = p.matcher(jsCode);
		// Each key found is resolved in the request locale and replaced everywhere, then the
		// matcher restarts on the changed string; a missing message becomes empty text.
		while (m.find()) {
			String msg = ResourceUtil.getString(m.group(1), requestContext.getLocale());
			jsCode = jsCode.replaceAll("!\\{message\\(" + m.group(1) + "\\)\\}",
					Matcher.quoteReplacement(msg == null ? "" : msg));
			m = p.matcher(jsCode);
		}
		p = Pattern.compile("!\\{param\\(([^\\}]+)\\)}");
		m = p.matcher(jsCode);
		while (m.find()) {
			// 请求参数按字面值替换，避免其中的$或\被当作替换模式解析
			String param = StringEscapeUtils.escapeEcmaScript(requestContext.getParameter(m.group(1)));
			jsCode = jsCode.replaceAll("!\\{param\\(" + m.group(1) + "\\)\\}",
					Matcher.quoteReplacement(param == null ? "" : param));
			m = p.matcher(jsCode);
		}
		return jsCode;
	}

	public static boolean isForeignKeyProperty(SysDictCommonProperty property) {
		String type = property.getType();
		// A null or empty type gives false.
		if (StringUtil.isNull(type)) {
			return false;
		}
		
		return type.startsWith("com.selnotix.kmss.");
	}
}
