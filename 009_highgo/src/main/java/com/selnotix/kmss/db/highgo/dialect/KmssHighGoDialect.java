/*
 * Hibernate dialect for the target database that keeps the framework's shared SQL hook and
 * replaces the standard table exporter with one that fixes boolean defaults.
 */
package com.selnotix.kmss.db.highgo.dialect;

import com.selnotix.kmss.db.highgo.KmssHighGoStandardTableExporter;
import com.selnotix.kmss.sys.hibernate.dialect.KmssDialect;

import java.lang.reflect.Field;

import org.hibernate.dialect.HgdbDialect;
import org.hibernate.mapping.Table;
import org.hibernate.tool.schema.internal.StandardTableExporter;
import org.hibernate.tool.schema.spi.Exporter;
import org.springframework.util.ReflectionUtils;

public class KmssHighGoDialect extends HgdbDialect implements KmssDialect {
	
	@Override
	public String kmss_sql(String sql) {
		return KmssDialect.super.kmss_sql(sql);
	}

	@Override
	public Exporter<Table> getTableExporter() {
		Object tableExporter = super.getTableExporter();
		if (tableExporter instanceof StandardTableExporter) {
			// The replacement is written into the inherited tableExporter field by reflection,
			// since findField searches the runtime class and its superclasses, so the dialect's
			// stored exporter becomes the rewriting one.
			tableExporter = new KmssHighGoStandardTableExporter(this);
			Field field = ReflectionUtils.findField(getClass(), "tableExporter");
			field.setAccessible(true);
			ReflectionUtils.setField(field, this, tableExporter);
		}
		return (Exporter<Table>) tableExporter;
	}
	
	public String formatDate(String column) {
		// For example, formatDate("create_time") gives "TO_CHAR(create_time, 'yyyy-MM-dd') " with
		// a trailing space.
		return "TO_CHAR(" + column + ", 'yyyy-MM-dd') ";
	}
	
}
