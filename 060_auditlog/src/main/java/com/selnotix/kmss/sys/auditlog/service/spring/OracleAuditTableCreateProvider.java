/*
 * Supplies the inherited map's audit-table SQL when the Hibernate dialect is an Oracle9Dialect or
 * any subclass.
 */
package com.selnotix.kmss.sys.auditlog.service.spring;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.Oracle9Dialect;

public class OracleAuditTableCreateProvider extends AbstractAuditTableCreateProvider {

	@Override
	public boolean support(Dialect dialect) {
		// A null dialect fails instanceof and returns false.
		if (dialect instanceof Oracle9Dialect) {
			return true;
		}
		return false;
	}
}
