/*
 * Contract a schema checker works against during a run: read access to configuration, dialect,
 * connection provider and module scope, settable database metadata, and a sink for results.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;

public interface ICheckerContext {
    ConfigurationWrapper getConfiguration();

    DatabaseMetadata getDatabaseMetadata();

    void setDatabaseMetadata(DatabaseMetadata databaseMetadata);

    Dialect getDialect();

    ConnectionProvider getConnectionProvider();

    CheckModuleScope getCheckModuleScope();

    void addCheckResult(CheckResult checkResult);
}
