/*
 * Holds a key-to-SQL map injected through setSqlInfo and answers getAuditTableSql by plain lookup,
 * so unknown keys yield null; subclasses decide dialect support.
 */
package com.selnotix.kmss.sys.auditlog.service.spring;

import com.selnotix.kmss.sys.auditlog.service.AuditTableSqlProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractAuditTableCreateProvider implements AuditTableSqlProvider {

	private Map<String, String> sqlInfo = new HashMap<String, String>();
	
	public void setSqlInfo(Map<String, String> sql) {
		this.sqlInfo = sql;
	}

	@Override
	public String getAuditTableSql(String key) {
		return sqlInfo.get(key);
	}

}
