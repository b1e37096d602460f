/*
 * Returns the boolean-default filter for migration only; the other filters come from the inherited
 * provider.
 */
package com.selnotix.kmss.db.atlasdb.schema;

import org.hibernate.tool.schema.internal.DefaultSchemaFilterProvider;
import org.hibernate.tool.schema.spi.SchemaFilter;

public class AtlasDBSchemaFilterProvider
		extends DefaultSchemaFilterProvider {

	@Override
	public SchemaFilter getMigrateFilter() {
		return new AtlasDBSchemaFilter();
	}
}
