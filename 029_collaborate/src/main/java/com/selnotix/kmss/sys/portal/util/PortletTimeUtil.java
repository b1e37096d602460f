package com.selnotix.kmss.sys.portal.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Time scopes of portlet lists: the earliest time a listed document may have.
 */
public class PortletTimeUtil {

	/**
	 * Start of the scope, counted back from now: "day", "week", "month", "season" (three months),
	 * "halfyear", "year", or a number of days. Null for any other scope (no limit).
	 */
	public static Date getDateByScope(String scope) {
		if (scope == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		switch (scope.toLowerCase()) {
		case "day":
			cal.add(Calendar.DAY_OF_MONTH, -1);
			break;
		case "week":
			cal.add(Calendar.DAY_OF_MONTH, -7);
			break;
		case "month":
			cal.add(Calendar.MONTH, -1);
			break;
		case "season":
			cal.add(Calendar.MONTH, -3);
			break;
		case "halfyear":
			cal.add(Calendar.MONTH, -6);
			break;
		case "year":
			cal.add(Calendar.YEAR, -1);
			break;
		default:
			try {
				cal.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(scope));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return cal.getTime();
	}
}
