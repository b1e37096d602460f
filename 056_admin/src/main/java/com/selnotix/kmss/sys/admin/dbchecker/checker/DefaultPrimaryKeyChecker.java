/*
 * Primary key checker variant whose supportDBDialect accepts every dialect unconditionally.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker;

import org.hibernate.dialect.Dialect;

/**
 * 检查主键时，默认的子类，代表所有方言支持主键检查
 * 
 */
public class DefaultPrimaryKeyChecker extends AbstractPrimaryKeyChecker{

	@Override
	protected boolean supportDBDialect(Dialect dialect) {
		return true;
	}

}
