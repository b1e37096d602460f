/*
 * Supplies the inherited map's audit-table SQL when the Hibernate dialect is a DB2Dialect or
 * subclass.
 */
package com.selnotix.kmss.sys.auditlog.service.spring;

import org.hibernate.dialect.DB2Dialect;
import org.hibernate.dialect.Dialect;

public class Db2AuditTableCreateProvider extends AbstractAuditTableCreateProvider {

	@Override
	public boolean support(Dialect dialect) {
		// A null dialect fails instanceof and returns false.
		if (dialect instanceof DB2Dialect) {
			return true;
		}
		return false;
	}
}
