/*
 * DB2 flavour of the multiple-schema metadata. It only supplies the query that reads the session's
 * current schema, which the parent runs when no schema is configured.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.dialect.Dialect;

public class FastDB2DatabaseMetadata extends FastMultipleSchemaDatabaseMetadata {

    /**
     * The special register is read through the one-row dummy table, so the query returns exactly
     * one value.
     */
    private static final String GET_CURRENT_SCHEMA_SQL = "SELECT CURRENT SCHEMA FROM SYSIBM.SYSDUMMY1";

    public FastDB2DatabaseMetadata(Connection connection, Dialect dialect) throws SQLException {
        // The shorter constructors chain to the full one with extras set to true.
        this(connection, dialect, true, null, null, false);
    }

    public FastDB2DatabaseMetadata(Connection connection, Dialect dialect, String schema, String catalog, boolean isQuoted) throws SQLException {
        this(connection, dialect, true, schema, catalog, isQuoted);
    }

    public FastDB2DatabaseMetadata(Connection connection, Dialect dialect, boolean extras, String schema, String catalog, boolean isQuoted) throws SQLException {
        super(connection, dialect, extras, schema, catalog, isQuoted, GET_CURRENT_SCHEMA_SQL);
    }

}
