/*
 * Service-provider contract for one supported database kind. It names the database type, version,
 * dialect class, URL, driver and message. Default methods cover the optional hooks for reading
 * metadata, checking schemas, testing connections, handling foreign keys and saying whether the
 * database is supported. HQLDialectFactory loads the implementations with ServiceLoader and
 * matches them on dialect().
 */
package com.selnotix.kmss.sys.hibernate;

import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.core.ISchemaChecker;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.FastDatabaseMetadata;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.hibernate.dialect.Dialect;
import org.hibernate.mapping.Table;

public interface IDataBaseAdapter {

    /**
     * 数据库类型
     *
     * @return
     */
    String dbType();

    /**
     * 版本
     *
     * @return
     */
    String version();

    /**
     * 方言类
     *
     * @return
     */
    String dialect();

    /**
     * 连接地址
     *
     * @return
     */
    String url();

    /**
     * 驱动类
     *
     * @return
     */
    String driver();

    /**
     * 描述
     *
     * @return
     */
    default String description() {
        // Joins type and version, e.g. dbType "X" and version "1" give "An SQL dialect for  X 1
        // databases." with two spaces after "for".
        return "An SQL dialect for  " + dbType() + " " + version() + " databases.";
    }

    /**
     * 提示信息
     */
    String message();

    /**
     * 重要标识
     *
     * @return
     */
    default boolean isEditionNational() {
        return false;
    }

    /**
     * 初始化
     *
     * @param props
     */
    default void afterPropertiesSet(Properties props) {

    }

    /**
     * 批处理结果检查
     */
    default boolean doBatchResultCheck() {
        return true;
    }

    /**
     * 获取元数据
     *
     * @param connection
     * @return
     */
    default DatabaseMetadata getDatabaseMetadata(Connection connection) {
        // Reads the catalog and schema from HibernateContext's properties, so both the properties
        // and the dialect must be set first; schema is passed before catalog to
        // FastDatabaseMetadata.
        String defaultCatalog = HibernateContext.getProperties().getProperty("hibernate.default_catalog");
        String defaultSchema = HibernateContext.getProperties().getProperty("hibernate.default_schema");
        try {
            return new FastDatabaseMetadata(connection,
                (Dialect) HibernateContext.getKmssDialect(), defaultSchema,
                defaultCatalog, false);
        } catch (SQLException e) {
            // On SQLException the stack trace is printed and null is returned, so callers must
            // handle a null result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检查表结构信息扩展接口
     *
     * @return
     */
    default DialectExt getDialectExt() {
        // Null means the database has no table-structure check extension; the same default applies
        // to the primary-key checker below.
        return null;
    }

    /**
     * 检查主键
     *
     * @return
     */
    default ISchemaChecker getPrimaryKeyChecker() {
        return null;
    }

    /**
     * 对大小写敏感的数据库需要把映射也转换成小写
     *
     * @return 默认为否
     */
    default boolean isChecksTableAndColumnLowercase() {
        return false;
    }

    /**
     * 检测连接是否有效的 SQL
     *
     * @return
     */
    default String getConnectionTestQuery() {
        // Overriding this lets a database that cannot run this query supply its own validation
        // SQL.
        return "select 1";
    }

    /**
     * 构建外键依赖关系
     *
     * @param foreignKeyTableMap key 表名值 此表外键指向的表名 value 表
     * @param databaseName
     * @param fkNotifySql
     */
    default void buildForeignKeyRelation(Map<String, Table> foreignKeyTableMap, String databaseName,
                                         String fkNotifySql) {

    }

    /**
     * 是否方言在当前环境生效，比如hibernate版本过滤问题，这里禁用.
     * 建议方法里查classloader是否有关键类先.
     *
     * @return 默认为是.
     */
    default boolean isSupport() {
        // Returning false marks this adapter as unusable in the current environment.
        return true;
    }

}
