/*
 * Shared base for the Oracle version adapters. It supplies the thin-driver URL template, the
 * driver class, a connection hint and a liveness query, and it wires the schema checker to
 * Oracle-specific metadata, a dialect extension and a primary-key checker. Subclasses add only
 * type, version and dialect. Configuration flows in two steps: afterPropertiesSet fills in
 * hibernate.default_schema from the connection user, and getDatabaseMetadata later reads that
 * schema and the catalog back through HibernateContext, so the first call shapes what the second
 * sees.
 */
package com.selnotix.kmss.db.oracle.adapter;

import com.selnotix.kmss.db.oracle.checker.OraclePrimaryKeyChecker;
import com.selnotix.kmss.db.oracle.checker.dialect.Oracle9DialectExt;
import com.selnotix.kmss.db.oracle.checker.metadata.FastOracleDatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.core.ISchemaChecker;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.sys.hibernate.IDataBaseAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.dialect.Dialect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

public abstract class OracleDataBaseAdapter implements IDataBaseAdapter {
    
	private static final Logger logger = LoggerFactory.getLogger(OracleDataBaseAdapter.class);

    @Override
    public String url() {
        return "jdbc:oracle:thin:@oracle-host.example:1521:ekp";
	}

    @Override
    public String driver() {
		return "oracle.jdbc.driver.OracleDriver";
	}
    
	@Override
	public String message() {
		return "服务器地址："
				+ "oracle-host.example，默认连接端口：1521，实例名：ekp";
	}

    /**
     * An explicitly configured default schema is left untouched. Otherwise the login user becomes
     * the schema, since an Oracle user owns the schema of the same name.
     */
    @Override
    public void afterPropertiesSet(Properties props) {
        if (props.containsKey("hibernate.default_schema")) {
            return;
        }
        String hibernateDialect = props.getProperty("hibernate.dialect");
        // Loading the dialect class acts as a gate: if it fails, the error is logged, no schema is
        // set, and no exception reaches the caller.
        try {
            ClassUtils.forName(hibernateDialect,
                    ClassUtils.getDefaultClassLoader());
            String url = props.getProperty("hibernate.connection.url");
            String user = props.getProperty("hibernate.connection.username");
            
            // Both the URL and the user must be non-blank; for example, user "APP" becomes
            // default_schema "APP".
            if (StringUtils.isNotBlank(url) && StringUtils.isNotBlank(user)) {
                props.setProperty("hibernate.default_schema", user);
                logger.info(hibernateDialect + " 方言下设置的 default schema 为："
                        + user);
            }
        } catch (ClassNotFoundException e) {
            logger.error("类 [" + hibernateDialect + "] 没有找到！", e);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
    
	@Override
	public DatabaseMetadata getDatabaseMetadata(Connection connection) {
		String defaultCatalog = HibernateContext.getProperties().getProperty("hibernate.default_catalog");
		String defaultSchema = HibernateContext.getProperties().getProperty("hibernate.default_schema");
		// A SQLException while building the metadata is logged and returned as null, so callers
		// must check for null.
		try {
			return new FastOracleDatabaseMetadata(connection,
					(Dialect) HibernateContext.getKmssDialect(), defaultSchema, defaultCatalog, false);
		} catch (SQLException e) {
			logger.error(e.toString());
			return null;
		}
	}
	
	@Override
	public DialectExt getDialectExt() {
		return new Oracle9DialectExt();
	}
	
	@Override
	public ISchemaChecker getPrimaryKeyChecker() {
		return new OraclePrimaryKeyChecker();
	}
	
	@Override
	public String getConnectionTestQuery() {
		return "select 1 from dual";
	}
}
