/*
 * Bundles what a schema checker needs for one run: the mapping configuration, a JDBC connection
 * provider, the SQL dialect, the module scope and the database metadata. Checkers receive it
 * through ISchemaChecker.check, read these shared pieces, and report each finding through
 * addCheckResult, which forwards it to the result manager. The metadata is the only piece that can
 * change after construction, through setDatabaseMetadata.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;

public class CheckerContext implements ICheckerContext {
    /**
     * The manager owns the collected results; the context only passes them on.
     */
    private ICheckResultManager checkResultManager;

    private final ConfigurationWrapper configuration;

    /**
     * This is not final because the five-argument constructor leaves it null until
     * setDatabaseMetadata fills it in.
     */
    private DatabaseMetadata databaseMetadata;

    private final ConnectionProvider connectionProvider;

    private final Dialect dialect;

    private final CheckModuleScope checkModuleScope;

    public CheckerContext(ICheckResultManager checkResultManager, ConfigurationWrapper configuration, ConnectionProvider connectionProvider,
                          DatabaseMetadata databaseMetadata, Dialect dialect, CheckModuleScope checkModuleScope) {
        this.checkResultManager = checkResultManager;
        this.configuration = configuration;
        this.connectionProvider = connectionProvider;
        this.dialect = dialect;
        this.databaseMetadata = databaseMetadata;
        this.checkModuleScope = checkModuleScope;
    }

    /**
     * This constructor is for use before metadata exists; getDatabaseMetadata returns null until
     * the setter is called.
     */
    public CheckerContext(ICheckResultManager checkResultManager, ConfigurationWrapper configuration, ConnectionProvider connectionProvider,
                          Dialect dialect, CheckModuleScope checkModuleScope) {
        this.checkResultManager = checkResultManager;
        this.configuration = configuration;
        this.connectionProvider = connectionProvider;
        this.dialect = dialect;
        this.checkModuleScope = checkModuleScope;
    }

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

    @Override
    public void addCheckResult(CheckResult checkResult) {
        // Every result is passed on unchanged, with no filtering by scope or level.
        checkResultManager.addCheckResult(checkResult);
    }

}
