package com.selnotix.kmss.util.excel;

import java.text.DecimalFormat;

/**
 * Numbers with at most two decimals, e.g. 33.456 gives "33.46" and 12.0 gives "12".
 */
public class KmssDecimalFormat implements KmssFormat {

	@Override
	public String format(Object obj) {
		if (obj == null) {
			return null;
		}
		return obj instanceof Number ? new DecimalFormat("0.##").format(obj) : obj.toString();
	}
}
