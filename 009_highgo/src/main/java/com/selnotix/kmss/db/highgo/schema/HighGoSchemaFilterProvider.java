/*
 * Supplies the boolean-default filter for schema migration; other filters come from Hibernate's
 * default provider.
 */
package com.selnotix.kmss.db.highgo.schema;

import org.hibernate.tool.schema.internal.DefaultSchemaFilterProvider;
import org.hibernate.tool.schema.spi.SchemaFilter;

public class HighGoSchemaFilterProvider extends DefaultSchemaFilterProvider {

	@Override
	public SchemaFilter getMigrateFilter() {
		return new HighGoSchemaFilter();
	}
}
