/*
 * Schema-migration filter that edits the mapping in place. For each table the default filter
 * admits, it rewrites numeric defaults on boolean-typed columns into boolean literals.
 */
package com.selnotix.kmss.db.highgo.schema;

import com.selnotix.kmss.sys.hibernate.tool.schema.internal.KmssDefaultSchemaFilter;

import java.util.Iterator;

import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;

public class HighGoSchemaFilter extends KmssDefaultSchemaFilter {

	@Override
	public boolean includeTable(Table table) {
		if (super.includeTable(table)) {
			Iterator iter = table.getColumnIterator();
			while (iter.hasNext()) {
				Column column = (Column) iter.next();
				String defaultValue = column.getDefaultValue();
				if ((defaultValue != null) && (column.getValue().getType().getName().equals("boolean"))) {
					// Exact match only: a default of "0" becomes "false" and "1" becomes "true";
					// any other value, such as "00", is left as is.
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
