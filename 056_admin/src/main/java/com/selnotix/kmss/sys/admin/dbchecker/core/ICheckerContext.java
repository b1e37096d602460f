/*
 * Lets a checker reach the configuration wrapper, database metadata, dialect, connection provider
 * and module scope, and report findings through addCheckResult. The metadata can be set after the
 * context exists.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;

import org.hibernate.connection.ConnectionProvider;
import org.hibernate.dialect.Dialect;

/**
 * Schema检查上下文.
 * <p>
 * 作用：
 * <ul>
 * <li>收集检测结果</li>
 * <li>提供Schema检查环境</li>
 * </ul>
 */
public interface ICheckerContext {

	ConfigurationWrapper getConfiguration();

	DatabaseMetadata getDatabaseMetadata();

	void setDatabaseMetadata(DatabaseMetadata databaseMetadata);

	Dialect getDialect();

	ConnectionProvider getConnectionProvider();
	
	CheckModuleScope getCheckModuleScope();

	/**
	 * 新增检查结果
	 * 
	 * @param checkResult
	 */
	void addCheckResult(CheckResult checkResult);
	
}
