package com.selnotix.kmss.web.filter.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Values the page sent as Base64 of their UTF-8 bytes, behind the prefix "base64:".
 */
public class ConvertorBase64 implements IConvertor {

	private static final String PREFIX = "base64:";

	@Override
	public String getPrefix() {
		return PREFIX;
	}

	@Override
	public String convert(String value, ConverterContext context) {
		if (value == null) {
			return null;
		}
		if (value.startsWith(PREFIX)) {
			value = value.substring(PREFIX.length());
		}
		return new String(Base64.getMimeDecoder().decode(value),
				StandardCharsets.UTF_8);
	}
}
