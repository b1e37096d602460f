/*
 * Adapts the schema checker to DM: a column is changed with "alter column", and a CLOB setting
 * also matches a reported type code of -1.
 */
package com.selnotix.kmss.db.dm.dbchecker.dialect;

import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;

import java.sql.Types;

/**
 * DM方言扩展类
 *
 */
public class DMDialectExt extends DialectExt {
	public String getModifyColumnString() {
		return "alter column";
	}

	@Override
	public boolean isTypeMatch(int configTypeCode, int actualTypeCode, int configLength) {
		//配置为CLOB、实际类型为-1时视为匹配
		if (Types.CLOB == configTypeCode && -1 == actualTypeCode) {
			return true;
		}
		// Any other pair of type codes is judged by the base rules.
		return super.isTypeMatch(configTypeCode, actualTypeCode, configLength);
	}
}
