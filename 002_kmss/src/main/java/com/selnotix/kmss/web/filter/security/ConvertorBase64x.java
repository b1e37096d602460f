package com.selnotix.kmss.web.filter.security;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Values the page URL-encoded (UTF-8) and then sent as Base64, behind the prefix "base64x:";
 * used for large designer texts.
 */
public class ConvertorBase64x implements IConvertor {

	private static final String PREFIX = "base64x:";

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
		String encoded = new String(Base64.getMimeDecoder().decode(value),
				StandardCharsets.ISO_8859_1);
		try {
			return URLDecoder.decode(encoded, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
