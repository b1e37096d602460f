/*
 * Describes the target database to the framework's adapter interface. It supplies a type key, the
 * Hibernate dialect class, the JDBC driver class, a sample connection URL with a matching message,
 * and the dialect extension used by the schema checker. It also adds a schema filter provider to
 * the Hibernate properties.
 */
package com.selnotix.kmss.db.highgo.adapter;

import com.selnotix.kmss.db.highgo.checker.dialect.HighgoDialectExt;
import com.selnotix.kmss.db.highgo.dialect.KmssHighGoDialect;
import com.selnotix.kmss.db.highgo.schema.HighGoSchemaFilterProvider;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.hibernate.IDataBaseAdapter;

import java.util.Properties;

public class KmssHighGoDataBaseAdapter implements IDataBaseAdapter{
    @Override
    public String dbType() {
        return "HighGo";
    }

    @Override
    public String version() {
        return "";
    }

    @Override
    public String dialect() {
        return KmssHighGoDialect.class.getName();
    }
        
    @Override
    public String url() {
        return "jdbc:highgo://192.168.1.133:5866/ekpdb";
    }
        
    @Override
    public String driver() {
        return "com.highgo.jdbc.Driver";
    }

    @Override
    public String message() {
        return "服务器地址：192.168.1.133，服务器端口：5866，数据库名：ekpdb";
    }
    
    @Override
	public boolean isEditionNational() {
    	return true;
	}

	@Override
	public DialectExt getDialectExt() {
		return new HighgoDialectExt();
	}

	@Override
	public void afterPropertiesSet(Properties props) {
		// Points Hibernate's schema tooling at the custom provider, whose migrate filter rewrites
		// numeric boolean defaults before tables are compared.
		props.setProperty("hibernate.hbm2ddl.schema_filter_provider", HighGoSchemaFilterProvider.class.getCanonicalName());
	}
}
