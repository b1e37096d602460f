package com.selnotix.kmss.web.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages read from the .properties files of the bundle (base.properties, base_zh_CN.properties,
 * ...) on the class path, the locale's own file first.
 */
public class PropertyMessageResources extends MessageResources {

	private static final long serialVersionUID = 1475926370833L;

	public PropertyMessageResources(MessageResourcesFactory factory,
			String config, boolean returnNull) {
		super(factory, config, returnNull);
	}

	@Override
	public String getMessage(Locale locale, String key) {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(config,
					locale == null ? Locale.getDefault() : locale, Thread
							.currentThread().getContextClassLoader());
			if (bundle.containsKey(key)) {
				return bundle.getString(key);
			}
		} catch (MissingResourceException e) {
			// no such bundle
		}
		return returnNull ? null : "???" + key + "???";
	}
}
