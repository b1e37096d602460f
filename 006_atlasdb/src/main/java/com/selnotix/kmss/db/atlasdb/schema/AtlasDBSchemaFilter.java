/*
 * Schema filter that accepts the same tables as its parent. For those tables it rewrites boolean
 * column defaults "0" and "1" to "false" and "true" on the mapping objects themselves, so later
 * DDL sees the new values.
 */
package com.selnotix.kmss.db.atlasdb.schema;

import com.selnotix.kmss.sys.hibernate.tool.schema.internal.KmssDefaultSchemaFilter;

import java.util.Iterator;

import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;

public class AtlasDBSchemaFilter extends KmssDefaultSchemaFilter {

	@Override
	public boolean includeTable(Table table) {
		if (super.includeTable(table)) {
			Iterator iter = table.getColumnIterator();
			while (iter.hasNext()) {
				Column column = (Column) iter.next();
				String defaultValue = column.getDefaultValue();
				// Columns without a default, or of non-boolean type, are skipped.
				if (defaultValue != null
						&& column.getValue().getType().getName()
								.equals("boolean")) {
					// Only exact "0" or "1" is rewritten; any other default stays as mapped.
					if ("0".contentEquals(defaultValue)) {
						column.setDefaultValue("false");
					} else if ("1".contentEquals(defaultValue)) {
						column.setDefaultValue("true");
					}
				}
			}
			return true;
		}
		return false;
	}
}
