/*
 * Checks primary keys on MySQL. All comparison logic is inherited from AbstractPrimaryKeyChecker,
 * and this class limits it to dialects that MetadataUtil identifies as MySQL.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.mysql;

import com.selnotix.kmss.sys.admin.dbchecker.checker.AbstractPrimaryKeyChecker;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;

import org.hibernate.dialect.Dialect;

/**
 * PrimaryKey比对器
 * 
 */
public class MySQLPrimaryKeyChecker extends AbstractPrimaryKeyChecker {
	@Override
	protected boolean supportDBDialect(Dialect dialect) {
		return MetadataUtil.isMySQL(dialect);
	}
}
