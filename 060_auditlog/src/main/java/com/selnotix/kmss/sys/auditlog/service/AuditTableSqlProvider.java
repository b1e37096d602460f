package com.selnotix.kmss.sys.auditlog.service;

import org.hibernate.dialect.Dialect;

/**
 * 审计表SQL提供者接口,不同的数据库根据实现该接口实现类提供相应的审计表建表语句.
 */
public interface AuditTableSqlProvider {

	/**
	 * 是否支持此数据库类型
	 */
	boolean support(Dialect dialect);

	/**
	 * 根据建表唯一key获取对应的建表语句
	 */
	String getAuditTableSql(String key);
}
