/*
 * Rewrites generated CREATE statements so boolean columns with numeric defaults get quoted boolean
 * literals instead; the dialect installs this class as its table exporter, so table creation
 * passes through it.
 */
package com.selnotix.kmss.db.highgo;

import org.hibernate.boot.Metadata;
import org.hibernate.dialect.Dialect;
import org.hibernate.mapping.Table;
import org.hibernate.tool.schema.internal.StandardTableExporter;

public class KmssHighGoStandardTableExporter extends StandardTableExporter {

	public KmssHighGoStandardTableExporter(Dialect dialect) {
		super(dialect);
	}

	@Override
	public String[] getSqlCreateStrings(Table table, Metadata metadata) {
		String[] sqlStrings = super.getSqlCreateStrings(table, metadata);
		if (sqlStrings != null) {
			for (int i = 0; i < sqlStrings.length; i++) {
				String sqlString = sqlStrings[i];
				// Plain substring replacement, e.g. "flag boolean default 0" becomes "flag boolean
				// default 'false'"; a null array from the parent is returned unchanged.
				sqlString = sqlString.replace("boolean default 0",
						"boolean default 'false'");
				sqlString = sqlString.replace("boolean default 1",
						"boolean default 'true'");
				sqlStrings[i] = sqlString;
			}
		}
		return sqlStrings;
	}

}
