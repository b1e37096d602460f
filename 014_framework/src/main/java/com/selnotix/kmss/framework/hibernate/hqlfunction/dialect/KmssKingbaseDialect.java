/*
 * Extends Hibernate's Kingbase dialect by overriding registerTypeMappings. That method sets
 * JDBC-type-to-column mappings, registers the kmss_sql HQL function and passes the function map to
 * HQLFunction.initSupportMap. No constructor is declared, so all of this happens only when
 * registerTypeMappings is called.
 */
package com.selnotix.kmss.framework.hibernate.hqlfunction.dialect;

import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;

import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.dialect.KingbaseDialect;

public class KmssKingbaseDialect extends KingbaseDialect {

	private static final Log logger = LogFactory.getLog(KmssKingbaseDialect.class);

	/**
	 * Registration of kmss_sql and the initSupportMap call sit inside this method, so they repeat
	 * on each call.
	 */
	protected void registerTypeMappings() {
		registerColumnType(Types.BIT, "tinyint");
		registerColumnType(Types.TINYINT, "tinyint");
		registerColumnType(Types.BIGINT, "bigint");

		// varbinary 改为 bytea
		registerColumnType( Types.VARBINARY, "bytea" );

		registerColumnType( Types.LONGVARCHAR, "TEXT" );
		registerColumnType( Types.CHAR, "char($1)" );
		registerColumnType( Types.NUMERIC, "numeric($p,$s)" );
		registerColumnType( Types.DECIMAL, "decimal($p,$s)" );
		registerColumnType( Types.INTEGER, "integer" );
		registerColumnType( Types.SMALLINT, "smallint" );
		registerColumnType( Types.FLOAT, "float" );
		registerColumnType( Types.REAL, "real" );
		registerColumnType( Types.DOUBLE, "double" );
		registerColumnType( Types.VARCHAR, "varchar($l)" );
		registerColumnType( Types.BOOLEAN, "boolean" );
		registerColumnType( Types.DATE, "date" );
		registerColumnType( Types.TIME, "time" );
		// A second mapping for the same code without a length replaces the first default in
		// Hibernate's type names, so TIME resolves to timetz and TIMESTAMP, below, to timestamptz.
		registerColumnType( Types.TIME, "timetz" );
		registerColumnType( Types.TIMESTAMP, "timestamp" );
		registerColumnType( Types.TIMESTAMP, "timestamptz" );
		registerColumnType( Types.BLOB, "blob" );
		registerColumnType( Types.CLOB, "clob" );
		
		try {
			registerFunction("kmss_sql", new KmssHQLFunctionTemplete(this, "kmss_sql", StandardBasicTypes.STRING, String.class));
		} catch (Exception e) {
			logger.error("注册自定义函数过程中出现异常", e);
		}
		HQLFunction.initSupportMap(this.getFunctions());
	}


	/**
	 * 不支持sql语句作为Hql的参数，需要使用该函数进行转换
	 */
	public String kmss_sql(String sql) {
		// 去掉首尾字符
		sql = sql.substring(1, sql.length() - 1);
		// 替换{}成''
		sql = sql.replaceAll("\\$\\{", "\\'").replaceAll("\\}\\$", "\\'");
		// Example: 'a=${x}$' is trimmed to a=${x}$ and returned as a='x'.
		return sql;
	}

}
