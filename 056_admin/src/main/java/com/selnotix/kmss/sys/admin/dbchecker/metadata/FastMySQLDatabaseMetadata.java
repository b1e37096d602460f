/*
 * MySQL flavour of fast metadata. The constructors chain to the parent with extras defaulting to
 * true, and the only behaviour it changes is unique-key constraint detection.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.dialect.Dialect;

/**
 * MySQL数据元数据
 */
public class FastMySQLDatabaseMetadata extends FastDatabaseMetadata {

    public FastMySQLDatabaseMetadata(Connection connection, Dialect dialect) throws SQLException {
        this(connection, dialect, true, null, null, false);
    }

    public FastMySQLDatabaseMetadata(Connection connection, Dialect dialect, String defaultSchema,
                                     String defaultCatalog, boolean isQuoted) throws SQLException {
        this(connection, dialect, true, defaultSchema, defaultCatalog, isQuoted);
    }

    public FastMySQLDatabaseMetadata(Connection connection, Dialect dialect, boolean extras, String defaultSchema,
                                     String defaultCatalog, boolean isQuoted) throws SQLException {
        super(connection, dialect, extras, defaultSchema, defaultCatalog, isQuoted, false);
    }

    /**
     * Reports every index as not being a unique-key constraint, whatever key, table or index name
     * is passed.
     */
    @Override
    protected boolean isUniqueKeyConstraint(String schemaCatalogKey, String tableName, String indexName) {
        return false;

    }


}
