/*
 * Builds the option list for a form-mode selector. setRequest must run before getOptions, because
 * it stores the fdKey and fdMainModelName values that getOptions matches against. getOptions scans
 * the extensions registered under "com.selnotix.kmss.sys.xform.mode" and takes its options from
 * the first extension whose mainModelName and fdKey both match. When no extension matches, it
 * falls back to the enum list "sysFormTemplate_fdMode".
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSourceWithRequest;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

public class SysFormModeDataSource implements ICustomizeDataSourceWithRequest {
	/**
	 * Filled only by setRequest. While it is still null, isCurrentModel can never match, so
	 * getOptions falls back to the enum list.
	 */
	private String fdMainModelName = null;
	private String fdKey = null;

	@Override
	public Map<String, String> getOptions() {
		Map<String, String> options = new LinkedHashMap<String, String>();
		boolean hasExtens = false;
		IExtension[] extensions = Plugin
				.getExtensions("com.selnotix.kmss.sys.xform.mode", "*");
		if (extensions != null) {
			for (int i = 0; i < extensions.length; i++) {
				if (isCurrentModel(extensions[i])) {
					hasExtens = true;
					options.putAll(buildOptionsByExten(extensions[i]));
					// Only the first matching extension is used; any later matches are ignored.
					break;
				}
			}
		}
		// This runs only when no extension matched. A matching extension whose options turn out
		// empty still blocks the fallback, so the result is an empty map.
		if (!hasExtens) {
			try {
				List enumList = EnumerationTypeUtil
						.getColumnEnumsByType("sysFormTemplate_fdMode");
				for (int j = 0; j < enumList.size(); j++) {
					ValueLabel valueLabel = (ValueLabel) enumList.get(j);
					options.put(valueLabel.getValue(), valueLabel.getLabel());
				}
			} catch (Exception e) {
				// If reading the enums fails partway, the entries already added stay in the map
				// and are returned.
				e.printStackTrace();
			}
		}
		return options;
	}

	private Map<String, String> buildOptionsByExten(IExtension extension) {
		Map<String, String> options = new LinkedHashMap<String, String>();
		// Both parameters are pipe-separated lists paired by position. For example, name "a|b"
		// with value "1|2" gives {"1": text for "a", "2": text for "b"}. Names are resource keys,
		// while values are used as they are.
		String[] names = Plugin.getParamValueString(extension, "name").split(
				"\\|");
		String[] values = Plugin.getParamValueString(extension, "value").split(
				"\\|");
		// When the two lists differ in length, no option is added at all.
		if (names.length == values.length) {
			for (int i = 0; i < values.length; i++) {
				options.put(values[i], ResourceUtil.getString(names[i]));
			}
		}
		return options;
	}

	/**
	 * 判断表单是否属于当前模块下的
	 */
	private boolean isCurrentModel(IExtension iExtension) {
		String mainModelName = Plugin
				.getParamValueString(iExtension, "mainModelName");
		String fdKey = Plugin.getParamValueString(iExtension, "fdKey");
		// An extension that lacks either parameter never matches.
		if (StringUtil.isNotNull(mainModelName)
				&& StringUtil.isNotNull(fdKey)) {
			// Compares the extension's values with the ones captured from the request; both must
			// be equal.
			if ((mainModelName.equals(fdMainModelName)
					&& fdKey.equals(this.fdKey))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Never assigned anywhere else, so the default value is always the empty string.
	 */
	private String defaultVal = "";

	public String getDefaultValue() {
		return defaultVal;
	}

	@Override
	public void setRequest(ServletRequest request) {
		// A request parameter takes precedence, and the request attribute is read only when the
		// parameter is blank. fdMainModelName below follows the same rule.
		fdKey = request.getParameter("fdKey");
		if(StringUtil.isNull(fdKey)) {
			fdKey = (String) request.getAttribute("fdKey");
		}
		// 编辑页面初始化传递的参数值
		fdMainModelName = request.getParameter("fdMainModelName");
		if (StringUtil.isNull(fdMainModelName)) {
			fdMainModelName = (String) request.getAttribute("fdMainModelName");
		}
	}
}
