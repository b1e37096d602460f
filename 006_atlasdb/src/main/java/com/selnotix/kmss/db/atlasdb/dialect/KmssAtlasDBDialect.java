/*
 * Hibernate dialect for a PostgreSQL-compatible database. It maps booleans to "bool", registers
 * the kmss_sql HQL function, formats dates with TO_CHAR and plugs in the exporter that rewrites
 * boolean defaults. Construction and exporter replacement both run inside Hibernate's own
 * lifecycle.
 */
package com.selnotix.kmss.db.atlasdb.dialect;

import com.selnotix.kmss.db.atlasdb.KmssAtlasDBStandardTableExporter;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;
import com.selnotix.kmss.sys.hibernate.dialect.KmssDialect;

import java.lang.reflect.Field;
import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.mapping.Table;
import org.hibernate.tool.schema.internal.StandardTableExporter;
import org.hibernate.tool.schema.spi.Exporter;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.util.ReflectionUtils;

public class KmssAtlasDBDialect extends PostgreSQLDialect implements KmssDialect {

	private static final Log logger = LogFactory
			.getLog(KmssAtlasDBDialect.class);

	public KmssAtlasDBDialect() {
		super();
		// A failure here is only logged, so the dialect is still created, possibly without
		// kmss_sql.
		try {
			registerColumnType(Types.BOOLEAN, "bool");
			// 注册AtlasDB自定义函数
			registerFunction("kmss_sql", new KmssHQLFunctionTemplete(this,
					"kmss_sql", StandardBasicTypes.STRING,
					new Class[] { String.class }));
		} catch (Exception e) {
			logger.error("注册自定义函数过程中出现异常", e);
		}
	}

	@Override
	public String kmss_sql(String s) {
		// Delegates straight to the KmssDialect default method.
		return KmssDialect.super.kmss_sql(s);
	}

	@Override
	public Exporter<Table> getTableExporter() {
		Object tableExporter = super.getTableExporter();
		if (tableExporter instanceof StandardTableExporter) {
			tableExporter = new KmssAtlasDBStandardTableExporter(this);
			// findField searches this class and its superclasses, so it reaches the parent's
			// field. Storing the new exporter there makes the parent use it too.
			Field field = ReflectionUtils.findField(this.getClass(),
					"tableExporter");
			field.setAccessible(true);
			ReflectionUtils.setField(field, this, tableExporter);
		}
		return (Exporter<Table>) tableExporter;
	}

	@Override
    public String formatDate(String columnName) {
        // For "fd_time" this yields "TO_CHAR(fd_time, 'yyyy-MM-dd') ", with a trailing space.
        return "TO_CHAR(" + columnName + ", 'yyyy-MM-dd') ";
    }
}
