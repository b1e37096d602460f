/*
 * Turns a stored value into its label by looking up the value's text in the enumeration named by
 * enumType, for the given locale. A value with no label falls back to its own text, and null stays
 * null.
 */
package com.selnotix.kmss.util.excel;

import com.selnotix.kmss.util.EnumerationTypeUtil;

import java.util.Locale;

/**
 * Values of an enumeration (enums.xml) written as their labels.
 */
public class KmssEnumFormat implements KmssFormat {

	private String enumType;

	private Locale locale;

	@Override
	public String format(Object obj) throws Exception {
		if (obj == null) {
			return null;
		}
		String label = EnumerationTypeUtil.getColumnEnumsLabel(enumType, obj.toString(), locale);
		return label == null ? obj.toString() : label;
	}

	public String getEnumType() {
		return enumType;
	}

	public void setEnumType(String enumType) {
		this.enumType = enumType;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
