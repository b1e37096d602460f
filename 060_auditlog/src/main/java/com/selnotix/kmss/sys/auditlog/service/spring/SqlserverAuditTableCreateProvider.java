/*
 * Supplies the inherited map's audit-table SQL when the Hibernate dialect is a SQLServerDialect or
 * any subclass.
 */
package com.selnotix.kmss.sys.auditlog.service.spring;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.SQLServerDialect;

public class SqlserverAuditTableCreateProvider extends
		AbstractAuditTableCreateProvider {

	@Override
	public boolean support(Dialect dialect) {
		// A null dialect fails instanceof and returns false.
		if (dialect instanceof SQLServerDialect) {
			return true;
		}
		return false;
	}
}
