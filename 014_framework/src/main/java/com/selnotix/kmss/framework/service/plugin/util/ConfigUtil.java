package com.selnotix.kmss.framework.service.plugin.util;

import com.selnotix.kmss.framework.plugin.core.config.IConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionRuleDefinition;
import com.selnotix.kmss.util.ResourceUtil;

import org.springframework.util.ClassUtils;

/**
 * Declared abstract so it cannot be instantiated directly. All members are static.
 */
public abstract class ConfigUtil {

	private static final String PLACEHOLDER_PREFIX = "${";
	private static final String PLACEHOLDER_SUFFIX = "}";

	/**
	 * Bundle markers differ from placeholder markers only by the leading "$". Any text starting
	 * with "${" also starts with "{", so a "${" check has to come before a "{" check.
	 */
	private static final String BUNDLE_PREFIX = "{";
	private static final String BUNDLE_SUFFIX = "}";

	public static final String FROM_VALUE_PREFIX = "fromAtt://";
	public static final String DEFAULT_VALUE_DELIM = "\n";
	private static final String PARAM_ELEMENT = "param";
	private static final String PARAM_NAME_ATTRIBUTE = "name";


	/**
	 * The buffer without its leading delimiter: ",a,b" gives "a,b".
	 */
	public static String getSafeBuffer(StringBuffer buffer, String value) {
		String text = buffer.toString();
		return text.startsWith(value) ? text.substring(value.length()) : text;
	}

	/**
	 * A configured value with "${key}" read from the kmss settings and "{bundle:key}" read from
	 * the message bundles; other text stays as it is.
	 */
	public static String getValue(String value) {
		if (value == null) {
			return null;
		}
		return getResolveValue(value);
	}

	/** The default value of a rule parameter */
	public static String getDefaultValue(IConfigurationElement element) {
		return getValue(element.getAttribute("default"));
	}

	/**
	 * The default value of a rule parameter for a model. A default taken from another point
	 * ("fromAtt://" followed by one "model:values" line per model) gives the line of the model.
	 */
	public static String getDefaultValue(IConfigurationElement element, String attName) {
		String value = element.getAttribute("default");
		if (value == null || !value.startsWith(FROM_VALUE_PREFIX)) {
			return getValue(value);
		}
		String prefix = attName + ":";
		for (String line : value.substring(FROM_VALUE_PREFIX.length()).split(DEFAULT_VALUE_DELIM)) {
			if (line.startsWith(prefix)) {
				return line.substring(prefix.length());
			}
		}
		return null;
	}

	private static String getResolveValue(String value) {
		// "${" has to be checked before "{", since both end with "}"
		if (value.startsWith(PLACEHOLDER_PREFIX)) {
			return getPlaceHolderValue(value);
		}
		if (value.startsWith(BUNDLE_PREFIX) && value.endsWith(BUNDLE_SUFFIX)) {
			return getBundleValue(value);
		}
		return value;
	}

	/**
	 * "${key}" gives the kmss setting (or system property) of that key, null when unset; other
	 * text stays as it is.
	 */
	public static String getPlaceHolderValue(String value) {
		if (value == null || !value.startsWith(PLACEHOLDER_PREFIX) || !value.endsWith(PLACEHOLDER_SUFFIX)) {
			return value;
		}
		String key = value.substring(PLACEHOLDER_PREFIX.length(), value.length() - PLACEHOLDER_SUFFIX.length());
		String result = ResourceUtil.getKmssConfigString(key);
		return result != null ? result : System.getProperty(key);
	}
	
	/**
	 * "{bundle:key}" gives the message text, or the value itself when there is none.
	 */
	private static String getBundleValue(String value) {
		String key = value.substring(BUNDLE_PREFIX.length(), value.length() - BUNDLE_SUFFIX.length());
		String text = ResourceUtil.getString(key);
		return text != null ? text : value;
	}
	
	/**
	 * The rule parameter of the point for a parameter of the extension: the param named path of
	 * the rule item with the extension's item name.
	 */
	public static IConfigurationElement getRuleElement(IExtension extension, String path, IExtensionPoint point) {
		if (point == null) {
			return null;
		}
		IExtensionRuleDefinition rule = point.getRuleDefinition(extension.getAttribute(PARAM_NAME_ATTRIBUTE));
		return rule == null ? null : getConfigurationElement(rule, path);
	}

	/**
	 * The param child with the given name
	 */
	public static IConfigurationElement getConfigurationElement(IExtensionElement thisElement,
			String attName) {
		for (IConfigurationElement element : thisElement.getChildren()) {
			if (PARAM_ELEMENT.equals(element.getName())
					&& attName.equals(element.getAttribute(PARAM_NAME_ATTRIBUTE))) {
				return element;
			}
		}
		return null;
	}
	
	/**
	 * The class of the name, or null when there is none.
	 */
	public static Class<?> getParamBean(String attValue){
		try {
			return ClassUtils.forName(attValue.trim(), ClassUtils.getDefaultClassLoader());
		} catch (ClassNotFoundException | LinkageError | RuntimeException e) {
			return null;
		}
	}

}
