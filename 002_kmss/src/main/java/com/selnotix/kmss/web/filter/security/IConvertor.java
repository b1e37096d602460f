package com.selnotix.kmss.web.filter.security;

/**
 * Decodes request values that the page sent encoded: a value starting with the prefix is
 * converted before the action sees it (see ValidatorRule.convert).
 */
public interface IConvertor {

	public String getPrefix();

	/**
	 * @param value
	 *            the encoded value, with or without the prefix
	 */
	public String convert(String value, ConverterContext context);
}
