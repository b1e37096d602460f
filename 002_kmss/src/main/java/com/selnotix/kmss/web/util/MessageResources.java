package com.selnotix.kmss.web.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;

/**
 * Messages of one resource bundle (config is its base name, e.g. a.b.LocalStrings), made by a
 * MessageResourcesFactory.
 */
public abstract class MessageResources implements Serializable {

	private static final long serialVersionUID = 8215470961338L;

	protected String config;

	protected MessageResourcesFactory factory;

	/**
	 * Whether an unknown key gives null rather than a marked key.
	 */
	protected boolean returnNull;

	public MessageResources(MessageResourcesFactory factory, String config,
			boolean returnNull) {
		this.factory = factory;
		this.config = config;
		this.returnNull = returnNull;
	}

	public static MessageResources getMessageResources(String config) {
		return MessageResourcesFactory.createFactory().createResources(config);
	}

	/**
	 * @return the text of the key in the locale
	 */
	public abstract String getMessage(Locale locale, String key);

	/**
	 * The message of the key in the default locale, {0}, {1}, ... replaced by args.
	 */
	public String getMessage(String key, Object... args) {
		String text = getMessage(Locale.getDefault(), key);
		if (text == null || args == null || args.length == 0) {
			return text;
		}
		return new MessageFormat(text).format(args);
	}
}
