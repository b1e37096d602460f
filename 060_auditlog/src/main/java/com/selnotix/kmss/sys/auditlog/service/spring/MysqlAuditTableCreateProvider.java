/*
 * Supplies the inherited map's audit-table SQL when the Hibernate dialect is a MySQLDialect or
 * subclass.
 */
package com.selnotix.kmss.sys.auditlog.service.spring;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.MySQLDialect;

public class MysqlAuditTableCreateProvider extends AbstractAuditTableCreateProvider {

	@Override
	public boolean support(Dialect dialect) {
		// A null dialect fails instanceof and returns false.
		if (dialect instanceof MySQLDialect) {
			return true;
		}
		return false;
	}

}
