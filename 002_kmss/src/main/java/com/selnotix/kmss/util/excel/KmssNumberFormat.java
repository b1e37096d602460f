/*
 * Adapts a java.text.NumberFormat to KmssFormat by delegating to it; setNumberFormat must be
 * called first because the field starts null.
 */
package com.selnotix.kmss.util.excel;

import java.text.NumberFormat;

public class KmssNumberFormat implements KmssFormat {
	private NumberFormat numberFormat;

	public KmssNumberFormat() {
	}

	@Override
	public String format(Object obj) throws Exception {
		return this.numberFormat.format(obj);
	}

	public NumberFormat getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
	}
}
