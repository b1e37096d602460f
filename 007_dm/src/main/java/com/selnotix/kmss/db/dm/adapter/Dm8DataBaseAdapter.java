/*
 * Supplies the DM database settings that the Hibernate layer asks of a database adapter: a type
 * label, the dialect class name, a template JDBC URL and driver, schema-check helpers and a
 * connection test query. getDatabaseMetadata reads the default catalog and schema from the
 * HibernateContext properties and wraps the connection in a FastDMDatabaseMetadata.
 * afterPropertiesSet runs on the raw properties and, when no default schema is configured, fills
 * it in with the connection user name.
 */
package com.selnotix.kmss.db.dm.adapter;

import com.selnotix.kmss.db.dm.dbchecker.dialect.DMDialectExt;
import com.selnotix.kmss.db.dm.dbchecker.metadata.FastDMDatabaseMetadata;
import com.selnotix.kmss.db.dm.dialect.KmssDm8Dialect;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.sys.hibernate.IDataBaseAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.cfg.Environment;
import org.hibernate.dialect.Dialect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * 达梦8
 */
public class Dm8DataBaseAdapter implements IDataBaseAdapter {

    private static final Logger logger = LoggerFactory.getLogger(Dm8DataBaseAdapter.class);

    public String dbType() {
        return "DaMeng";
    }

    public String version() {
        return "";
    }

    public String dialect() {
        return KmssDm8Dialect.class.getName();
    }

    public String url() {
        // Template URL offered for the connection form; its host, port 5236 and database name are
        // the same ones described by message().
        return "jdbc:dm://db.example:5236/ekp?dbmdChkPrv=false";
    }

    public String driver() {
        return "dm.jdbc.driver.DmDriver";
    }

    public String message() {
        return "服务器地址：db.example，默认连接端口：5236，数据库名：ekp";
    }

    public boolean isEditionNational() {
        return true;
    }

    public DialectExt getDialectExt() {
        return new DMDialectExt();
    }

    public DatabaseMetadata getDatabaseMetadata(Connection connection) {

        // Properties.getProperty yields null for a missing key, so an unset catalog or schema
        // reaches the metadata constructor as null.
        String defaultCatalog = HibernateContext.getProperties().getProperty(Environment.DEFAULT_CATALOG);
        String defaultSchema = HibernateContext.getProperties().getProperty(Environment.DEFAULT_SCHEMA);
        try {
            // The cast requires the configured Kmss dialect to be a Hibernate Dialect, and
            // identifier quoting is passed as false.
            return new FastDMDatabaseMetadata(connection, (Dialect) HibernateContext.getKmssDialect(), defaultSchema, defaultCatalog, false);
        } catch (SQLException e) {
            logger.error(e.toString());
        }
        // Reached only after a SQLException has been logged, so callers get null rather than an
        // exception and must check for it.
        return null;
    }

    public void afterPropertiesSet(Properties props) {

        //已设置模式时不做处理
        boolean hasSchema = props.containsKey(Environment.DEFAULT_SCHEMA);
        // containsKey is true even for a blank value, so any explicit schema entry wins over the
        // user-name default.
        if (hasSchema) {
            return;
        }

        String hibernateDialect = props.getProperty(Environment.DIALECT);
        // The dialect class is loaded first, so a missing or unloadable dialect leaves the schema
        // unset, and only a log line shows it; no exception reaches the caller.
        try {
            //检查方言类是否存在
            ClassUtils.forName(hibernateDialect, ClassUtils.getDefaultClassLoader());

            // 获得数据库连接地址和用户名
            String connectionUrl = props.getProperty(Environment.URL);
            // Example: with a URL set and user EKP, the default schema becomes EKP; if either
            // value is blank, nothing is set.
            String userName = props.getProperty(Environment.USER);

            //判断连接和用户名是否非空
            if(StringUtils.isNotBlank(connectionUrl) && StringUtils.isNotBlank(userName))
            {
                //设置默认模式为用户名
                props.setProperty(Environment.DEFAULT_SCHEMA, userName);

                logger.info(hibernateDialect + " 方言下设置的 default schema 为：" + userName);
            }

        } catch (ClassNotFoundException e) {
            logger.error("类 [" + hibernateDialect + "] 没有找到！", e);
        } catch (Exception e) {
            // Catches anything else, such as a null dialect name rejected by ClassUtils.forName,
            // so property setup never fails here.
            logger.error(e.getMessage(), e);
        }
    }

    public String getConnectionTestQuery() {
       // A minimal query that reads no table, enough to show that a connection still answers.
       return "select 1";
    }

}
