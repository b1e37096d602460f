/*
 * Hibernate dialect for the Oscar database that inherits Oracle 10g behaviour, maps JDBC BOOLEAN
 * columns to boolean and registers the kmss_sql HQL function. getTableExporter replaces an
 * inherited standard table exporter with an OscarStandardTableExporter and writes it back into the
 * inherited field, so later calls return that same instance.
 */
package com.selnotix.kmss.db.oscar.dialect;

import com.selnotix.kmss.db.oscar.OscarStandardTableExporter;
import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;
import com.selnotix.kmss.sys.hibernate.dialect.KmssDialect;

import java.lang.reflect.Field;
import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.mapping.Table;
import org.hibernate.tool.schema.internal.StandardTableExporter;
import org.hibernate.tool.schema.spi.Exporter;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.util.ReflectionUtils;

/**
 * 神通（Oscar）数据库方言：SQL 与 Oracle 兼容，布尔列建为 boolean，其默认值由
 * OscarStandardTableExporter 改写为 'false'/'true'。
 */
public class KmssOscarDialect extends Oracle10gDialect implements KmssDialect {

	private static final Log logger = LogFactory.getLog(KmssOscarDialect.class);

	public KmssOscarDialect() {
		super();
		registerColumnType(Types.BOOLEAN, "boolean");
		try {
			registerFunction("kmss_sql", new KmssHQLFunctionTemplete(this, "kmss_sql", StandardBasicTypes.STRING,
					new Class[] { String.class }));
		} catch (Exception e) {
			logger.error("注册自定义函数过程中出现异常", e);
		}
		// Runs after the registration so the support map includes kmss_sql. It still runs when the
		// registration failed, because that exception is only logged.
		HQLFunction.initSupportMap(getFunctions());
	}

	@Override
	public String kmss_sql(String sql) {
		return KmssDialect.super.kmss_sql(sql);
	}

	@Override
	public Exporter<Table> getTableExporter() {
		Object tableExporter = super.getTableExporter();
		// The second instanceof test keeps the swap to one time: after the first call the field
		// already holds the Oscar exporter.
		if (tableExporter instanceof StandardTableExporter && !(tableExporter instanceof OscarStandardTableExporter)) {
			tableExporter = new OscarStandardTableExporter(this);
			// findField searches this class and its superclasses by name. If no field of that name
			// exists it returns null, and the next line throws NullPointerException.
			Field field = ReflectionUtils.findField(getClass(), "tableExporter");
			field.setAccessible(true);
			ReflectionUtils.setField(field, this, tableExporter);
		}
		return (Exporter<Table>) tableExporter;
	}
}
