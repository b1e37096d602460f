/*
 * Rewrites the CREATE statements Hibernate generates for a table so that boolean columns with
 * numeric defaults get quoted textual defaults instead. The dialect's getTableExporter swaps this
 * exporter in for the stock one.
 */
package com.selnotix.kmss.db.atlasdb;

import org.hibernate.boot.Metadata;
import org.hibernate.dialect.Dialect;
import org.hibernate.mapping.Table;
import org.hibernate.tool.schema.internal.StandardTableExporter;

public class KmssAtlasDBStandardTableExporter extends StandardTableExporter {

	public KmssAtlasDBStandardTableExporter(Dialect dialect) {
		super(dialect);
	}

	@Override
    public String[] getSqlCreateStrings(Table table, Metadata metadata) {
        String[] sqlStrings = super.getSqlCreateStrings(table, metadata);
        if (sqlStrings != null) {
            for (int i = 0; i < sqlStrings.length; i++) {
                String sqlString = sqlStrings[i];
                // Plain text replacement on each statement: "flag boolean default 0 not null"
                // becomes "flag boolean default 'false' not null". Any other spacing is left as
                // generated.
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
