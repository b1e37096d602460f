package com.selnotix.kmss.util.excel;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Numbers written with a fixed number of decimals, without grouping; other values as their text.
 */
public class KmssDefaultNumberFormat implements KmssFormat {

	private int fractionDigits = 0;

	@Override
	public String format(Object obj) {
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof Number)) {
			return obj.toString();
		}
		return new BigDecimal(obj.toString()).setScale(fractionDigits, RoundingMode.HALF_UP)
				.toPlainString();
	}

	public int getFractionDigits() {
		return fractionDigits;
	}

	public void setFractionDigits(int fractionDigits) {
		this.fractionDigits = fractionDigits;
	}
}
