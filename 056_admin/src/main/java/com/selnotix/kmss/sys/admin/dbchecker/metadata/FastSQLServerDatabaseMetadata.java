/*
 * SQL Server flavour of fast metadata. It registers its own query for unique-key constraints once
 * the parent constructor has finished.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.dialect.Dialect;

public class FastSQLServerDatabaseMetadata extends FastDatabaseMetadata {

    /**
     * Returns pairs of unique-key constraint name (KEY_NAME) and user table name (TABLE_NAME). The
     * join with INFORMATION_SCHEMA.TABLES keeps only tables listed there.
     */
    private static final String GET_UNIQUE_KEY_CONSTRAINT_SQL = "select a.name as KEY_NAME, b.name as TABLE_NAME from sysobjects a, sysobjects b, INFORMATION_SCHEMA.TABLES c where a.xtype='UQ' and a.type='K' and a.parent_obj = b.id and b.type='U' and b.name=c.TABLE_NAME";

    public FastSQLServerDatabaseMetadata(Connection connection, Dialect dialect) throws SQLException {
        this(connection, dialect, true, null, null, false);
    }

    public FastSQLServerDatabaseMetadata(Connection connection, Dialect dialect, String defaultSchema,
                                         String defaultCatalog, boolean isQuoted) throws SQLException {
        this(connection, dialect, true, defaultSchema, defaultCatalog, isQuoted);
    }

    public FastSQLServerDatabaseMetadata(Connection connection, Dialect dialect, boolean extras, String defaultSchema,
                                         String defaultCatalog, boolean isQuoted) throws SQLException {
        super(connection, dialect, extras, defaultSchema, defaultCatalog, isQuoted, false);
        // Registered after super(...), so the parent constructor runs without this query.
        setGetUniqueKeyConstraintSql(GET_UNIQUE_KEY_CONSTRAINT_SQL);
    }

}
