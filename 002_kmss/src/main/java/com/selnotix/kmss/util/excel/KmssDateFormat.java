/*
 * Formats Date values with a SimpleDateFormat built on each call from the pattern and, when set,
 * the locale. A null input stays null, and any other value is written as its toString.
 */
package com.selnotix.kmss.util.excel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates written with a pattern in a locale; other values as their text.
 */
public class KmssDateFormat implements KmssFormat {

	private String patten;

	private Locale locale;

	@Override
	public String format(Object obj) {
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof Date)) {
			return obj.toString();
		}
		// SimpleDateFormat is not thread-safe, so building one per call keeps concurrent calls
		// from sharing one.
		return (locale == null ? new SimpleDateFormat(patten)
				: new SimpleDateFormat(patten, locale)).format((Date) obj);
	}

	public String getPatten() {
		return patten;
	}

	public void setPatten(String patten) {
		this.patten = patten;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
