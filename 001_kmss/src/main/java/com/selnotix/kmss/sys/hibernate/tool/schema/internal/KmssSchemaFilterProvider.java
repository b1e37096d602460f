/*
 * Its migrate filter is a new KmssDefaultSchemaFilter on each call, so migration follows the
 * part-update table rules, while the other filters are inherited.
 */
package com.selnotix.kmss.sys.hibernate.tool.schema.internal;

import org.hibernate.tool.schema.internal.DefaultSchemaFilterProvider;
import org.hibernate.tool.schema.spi.SchemaFilter;

public class KmssSchemaFilterProvider extends DefaultSchemaFilterProvider {

    @Override
    public SchemaFilter getMigrateFilter() {
        return new KmssDefaultSchemaFilter();
    }
}
