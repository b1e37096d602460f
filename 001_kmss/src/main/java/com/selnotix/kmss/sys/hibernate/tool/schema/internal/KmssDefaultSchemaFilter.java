/*
 * In "part-update" mode this migration filter includes only tables whose name maps to a non-blank
 * entry in the migrate table map. In every other mode it includes all tables.
 */
package com.selnotix.kmss.sys.hibernate.tool.schema.internal;

import com.selnotix.kmss.sys.hibernate.HibernateContext;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.mapping.Table;
import org.hibernate.tool.schema.internal.DefaultSchemaFilter;

public class KmssDefaultSchemaFilter extends DefaultSchemaFilter {

	@Override
	public boolean includeTable(Table table) {
		// part-update的时候，且没在迁移表中的表就跳过
		if ("part-update".equals(HibernateContext.HBM2DDL_AUTO) &&
				// migrateTableMap中存放迁移表
				StringUtils.isNoneBlank(
						(CharSequence) HibernateContext.getMigrateTableMap().get(table.getName()))) {
			return true;
		}
		if ("part-update".equals(HibernateContext.HBM2DDL_AUTO)) {
			return false;
		}
		return true;
	}

}
