/*
 * Carries what a schema check needs: the configuration wrapper, connection provider, dialect,
 * module scope and database metadata. It passes each new result on to the ICheckResultManager it
 * was given. The shorter constructor leaves the metadata null, to be supplied later through
 * setDatabaseMetadata; the metadata is the only part that can change after construction.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;

import org.hibernate.connection.ConnectionProvider;
import org.hibernate.dialect.Dialect;

public class CheckerContext implements ICheckerContext {

	public CheckerContext(ICheckResultManager checkResultManager, ConfigurationWrapper configuration,
			ConnectionProvider connectionProvider, DatabaseMetadata databaseMetadata, Dialect dialect, CheckModuleScope checkModuleScope) {
		super();
		this.checkResultManager = checkResultManager;
		this.configuration = configuration;
		this.connectionProvider = connectionProvider;
		this.dialect = dialect;
		this.databaseMetadata = databaseMetadata;
		this.checkModuleScope = checkModuleScope;
	}

	/**
	 * Metadata stays null until setDatabaseMetadata is called, so readers must not rely on it
	 * before that.
	 */
	public CheckerContext(ICheckResultManager checkResultManager, ConfigurationWrapper configuration,
			ConnectionProvider connectionProvider, Dialect dialect, CheckModuleScope checkModuleScope) {
		super();
		this.checkResultManager = checkResultManager;
		this.configuration = configuration;
		this.connectionProvider = connectionProvider;
		this.dialect = dialect;
		this.checkModuleScope = checkModuleScope;
	}

	private ICheckResultManager checkResultManager;

	private final ConfigurationWrapper configuration;

	private DatabaseMetadata databaseMetadata;

	private final ConnectionProvider connectionProvider;

	private final Dialect dialect;

	private final CheckModuleScope checkModuleScope;

	@Override
	public ConfigurationWrapper getConfiguration() {
		return configuration;
	}

	@Override
	public ConnectionProvider getConnectionProvider() {
		return connectionProvider;
	}

	@Override
	public DatabaseMetadata getDatabaseMetadata() {
		return databaseMetadata;
	}

	/**
	 * Replaces any metadata given to the constructor.
	 */
	@Override
	public void setDatabaseMetadata(DatabaseMetadata databaseMetadata) {
		this.databaseMetadata = databaseMetadata;
	}

	@Override
	public Dialect getDialect() {
		return dialect;
	}

	@Override
	public CheckModuleScope getCheckModuleScope() {
		return checkModuleScope;
	}

	/**
	 * Delegates straight to the result manager, with no copying or filtering here.
	 */
	@Override
	public void addCheckResult(CheckResult checkResult) {
		checkResultManager.addCheckResult(checkResult);

	}

}
