/*
 * Limits the checks inherited from AbstractPrimaryKeyChecker to dialects that
 * MetadataUtil.isOracle accepts.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.oracle;

import com.selnotix.kmss.sys.admin.dbchecker.checker.AbstractPrimaryKeyChecker;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;

import org.hibernate.dialect.Dialect;

public class OraclePrimaryKeyChecker extends AbstractPrimaryKeyChecker {

	@Override
	protected boolean supportDBDialect(Dialect dialect) {
		return MetadataUtil.isOracle(dialect);
	}
}
