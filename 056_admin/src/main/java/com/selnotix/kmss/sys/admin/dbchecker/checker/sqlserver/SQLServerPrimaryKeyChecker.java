/*
 * Limits the checks inherited from AbstractPrimaryKeyChecker to dialects that
 * MetadataUtil.isSQLServer accepts.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.sqlserver;

import com.selnotix.kmss.sys.admin.dbchecker.checker.AbstractPrimaryKeyChecker;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;

import org.hibernate.dialect.Dialect;

public class SQLServerPrimaryKeyChecker extends AbstractPrimaryKeyChecker {

	@Override
	protected boolean supportDBDialect(Dialect dialect) {
		return MetadataUtil.isSQLServer(dialect);
	}

}
