/*
 * DM flavour of the multiple-schema metadata. It only supplies the query that reads the session's
 * current schema, which the parent runs when no schema is configured.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.dialect.Dialect;

public class FastDMDatabaseMetadata extends FastMultipleSchemaDatabaseMetadata {

    /**
     * Reads the current_schema value from the userenv session context through the one-row DUAL
     * table.
     */
    private static final String GET_CURRENT_SCHEMA_SQL = "SELECT SYS_CONTEXT ('userenv', 'current_schema') FROM DUAL";

    public FastDMDatabaseMetadata(Connection connection, Dialect dialect) throws SQLException {
        // The shorter constructors chain to the full one with extras set to true.
        this(connection, dialect, true, null, null, false);
    }

    public FastDMDatabaseMetadata(Connection connection, Dialect dialect, String schema, String catalog, boolean isQuoted) throws SQLException {
        this(connection, dialect, true, schema, catalog, isQuoted);
    }

    public FastDMDatabaseMetadata(Connection connection, Dialect dialect, boolean extras, String schema, String catalog, boolean isQuoted) throws SQLException {
        super(connection, dialect, extras, schema, catalog, isQuoted, GET_CURRENT_SCHEMA_SQL);
    }

}
