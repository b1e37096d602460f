/*
 * Rewrites Hibernate's generated CREATE TABLE statements so that boolean column defaults written
 * as 0 or 1 become the quoted literals 'false' and 'true'. Each array element is replaced in
 * place, and the same array is returned.
 */
package com.selnotix.kmss.db.oscar;

import org.hibernate.boot.Metadata;
import org.hibernate.dialect.Dialect;
import org.hibernate.mapping.Table;
import org.hibernate.tool.schema.internal.StandardTableExporter;

public class OscarStandardTableExporter extends StandardTableExporter {

	public OscarStandardTableExporter(Dialect dialect) {
		super(dialect);
	}

	@Override
	public String[] getSqlCreateStrings(Table table, Metadata metadata) {
		String[] strings = super.getSqlCreateStrings(table, metadata);
		if (strings != null) {
			for (int i = 0; i < strings.length; i++) {
				String string = strings[i];
				// This is a literal, case-sensitive substring replacement, so it only matches text
				// with exactly this spelling and spacing.
				string = string.replace("boolean default 0",
						"boolean default 'false'");
				string = string.replace("boolean default 1",
						"boolean default 'true'");
				strings[i] = string;
			}
		}
		return strings;
	}

}
