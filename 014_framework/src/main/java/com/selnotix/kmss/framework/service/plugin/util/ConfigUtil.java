package com.selnotix.kmss.framework.service.plugin.util;

import com.selnotix.kmss.framework.plugin.core.config.IConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;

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


	public static String getSafeBuffer(StringBuffer buffer, String value) {
		return null;
	}

	public static String getValue(String value) {
		return null;
	}

	public static String getDefaultValue(IConfigurationElement element) {
		return null;
	}

	public static String getDefaultValue(IConfigurationElement element, String attName) {
		return null;
	}

	private static String getResolveValue(String value) {
		return null;
	}

	public static String getPlaceHolderValue(String value) {
		return null;
	}
	
	private static String getBundleValue(String value) {
		return null;
	}
	
	public static IConfigurationElement getRuleElement(IExtension extension, String path, IExtensionPoint point) {
		return null;
	}

	
	public static IConfigurationElement getConfigurationElement(IExtensionElement thisElement,
			String attName) {
		return null;
	}
	
	public static Class<?> getParamBean(String attValue){
		return null;
	}

}
