/*
 * Runs the primary key check through one database-specific checker, chosen by the context's
 * Hibernate dialect.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker;

import com.selnotix.kmss.sys.admin.dbchecker.checker.mysql.MySQLPrimaryKeyChecker;
import com.selnotix.kmss.sys.admin.dbchecker.checker.oracle.OraclePrimaryKeyChecker;
import com.selnotix.kmss.sys.admin.dbchecker.checker.sqlserver.SQLServerPrimaryKeyChecker;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.ISchemaChecker;

import org.hibernate.dialect.Dialect;

/**
 * 主键检测，支持方言：
 * <br> SQLServer
 * <br> Oracle
 * <br> MySQL
 * <br> 其它数据库采用默认主键检测方式
 */
public class PrimaryKeyChecker implements ISchemaChecker {
	/**
	 * The four checkers are created once per instance and reused on every call.
	 */
	private final AbstractPrimaryKeyChecker defaultChecker = new DefaultPrimaryKeyChecker();
	private final AbstractPrimaryKeyChecker sqlServerChecker = new SQLServerPrimaryKeyChecker();
	private final AbstractPrimaryKeyChecker oracleChecker = new OraclePrimaryKeyChecker();
	private final AbstractPrimaryKeyChecker mysqlChecker = new MySQLPrimaryKeyChecker();
	/**
	 * Order matters: the first checker whose supportDBDialect accepts the dialect wins, and the
	 * default one is tried last.
	 */
	private final AbstractPrimaryKeyChecker[] checkers = new AbstractPrimaryKeyChecker[]{sqlServerChecker, oracleChecker, mysqlChecker, defaultChecker};

	@Override
	public void check(ICheckerContext schemaContext) throws Exception {
		Dialect dialect = schemaContext.getDialect();
		ISchemaChecker checker = getPrimaryKeyCheker(dialect);
		// If no checker accepts the dialect, nothing is checked and no result is recorded.
		if (checker != null) {
			checker.check(schemaContext);
		}
	}

	/**
	 * 根据方言获取对应的主键检测器
	 */
	private ISchemaChecker getPrimaryKeyCheker(Dialect dialect) {
		for (int i = 0, len = checkers.length; i < len; i++) {
			if (checkers[i].supportDBDialect(dialect)) {
				return checkers[i];
			}
		}
		return null;
	}

}
