/*
 * Builds DM table metadata through the multiple-schema base class, always passing it SQL that
 * reads the session's current schema from SYS_CONTEXT. The constructors chain into the
 * six-argument one, and both shorter forms fix extras to true. The two-argument form also leaves
 * the schema and catalog null and quoting off.
 */
package com.selnotix.kmss.db.dm.dbchecker.metadata;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.FastMultipleSchemaDatabaseMetadata;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.dialect.Dialect;

/**
 * DM 数据库版本元数据对象
 *
 */
@SuppressWarnings("deprecation")
public class FastDMDatabaseMetadata extends FastMultipleSchemaDatabaseMetadata {

    /**
     * Queries DUAL, so the statement returns exactly one row holding the current schema name.
     */
    private static final String GET_CURRENT_SCHEMA_SQL = "SELECT SYS_CONTEXT ('userenv', 'current_schema') FROM DUAL";

    public FastDMDatabaseMetadata(Connection connection, Dialect dialect) throws SQLException {
        this(connection, dialect, true, null, null, false);
    }

    public FastDMDatabaseMetadata(Connection connection, Dialect dialect, String defaultSchema,
                                  String defaultCatalog, boolean isQuoted) throws SQLException {
        this(connection, dialect, true, defaultSchema, defaultCatalog, isQuoted);
    }

    public FastDMDatabaseMetadata(Connection connection, Dialect dialect, boolean extras,
                                  String defaultSchema, String defaultCatalog, boolean isQuoted) throws SQLException {
        super(connection, dialect, extras, defaultSchema, defaultCatalog, isQuoted, GET_CURRENT_SCHEMA_SQL);
    }


}
