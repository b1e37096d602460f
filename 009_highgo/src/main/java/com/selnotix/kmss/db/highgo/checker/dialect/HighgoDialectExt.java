/*
 * Adapts the schema checker to this database: columns are modified with ALTER COLUMN syntax, and
 * type comparison falls back to type names when the inherited code and length check fails.
 */
package com.selnotix.kmss.db.highgo.checker.dialect;

import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;

public class HighgoDialectExt extends DialectExt {

	@Override
	public String getModifyColumnString() {
		return "alter column";
	}

	@Override
	public boolean isTypeMatch(int configTypeCode, String configTypeName, int actualTypeCode, String actualTypeName, int configLength) {
		boolean typeMatch = isTypeMatch(configTypeCode, actualTypeCode, configLength);
		// Fallback by name: a mapped "boolean" against a reported "bool" counts as a match, and
		// text/text or oid/oid pairs match ignoring case.
		if (!typeMatch) {
			if ("text".equalsIgnoreCase(configTypeName) && "text".equalsIgnoreCase(actualTypeName)) {
				typeMatch = true;
			}
			if ("oid".equalsIgnoreCase(configTypeName) && "oid".equalsIgnoreCase(actualTypeName)) {
				typeMatch = true;
			}
			if ("boolean".equalsIgnoreCase(configTypeName) && "bool".equalsIgnoreCase(actualTypeName)) {
				typeMatch = true;
			}
		}

		return typeMatch;
	}

}
