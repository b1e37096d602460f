/*
 * Supplies Hibernate's schema migrator. With the GROUPED JDBC metadata access strategy it returns
 * KmssGroupedSchemaMigratorImpl, and otherwise Hibernate's IndividuallySchemaMigratorImpl. Either
 * way, the migrator receives the migrate filter of the schema filter provider resolved from the
 * same options.
 */
package com.selnotix.kmss.sys.hibernate.tool.schema.internal;

import java.util.Map;

import org.hibernate.boot.registry.selector.spi.StrategySelector;
import org.hibernate.tool.schema.JdbcMetadaAccessStrategy;
import org.hibernate.tool.schema.internal.DefaultSchemaFilterProvider;
import org.hibernate.tool.schema.internal.HibernateSchemaManagementTool;
import org.hibernate.tool.schema.internal.IndividuallySchemaMigratorImpl;
import org.hibernate.tool.schema.spi.SchemaFilterProvider;
import org.hibernate.tool.schema.spi.SchemaMigrator;

/**
 * GROUPED元数据访问策略时使用KmssGroupedSchemaMigratorImpl
 */
public class KmssHibernateSchemaManagementTool extends HibernateSchemaManagementTool {

    private JdbcMetadaAccessStrategy determineJdbcMetadaAccessStrategy(Map options) {
        return JdbcMetadaAccessStrategy.interpretSetting(options);

    }

    private SchemaFilterProvider getSchemaFilterProvider(Map options) {
        // With a null map or no value under this key, the strategy selector falls back to
        // DefaultSchemaFilterProvider.INSTANCE. Naming a provider such as KmssSchemaFilterProvider
        // here brings in its migrate filter.
        final Object configuredOption = options == null ? null : options.get("hibernate.hbm2ddl.schema_filter_provider");
        return getServiceRegistry().getService(StrategySelector.class)
                .resolveDefaultableStrategy(SchemaFilterProvider.class,
                        configuredOption,
                        DefaultSchemaFilterProvider.INSTANCE);
    }

    @Override
    public SchemaMigrator getSchemaMigrator(Map options) {
        if (determineJdbcMetadaAccessStrategy(options) == JdbcMetadaAccessStrategy.GROUPED) {
            return new KmssGroupedSchemaMigratorImpl(this, getSchemaFilterProvider(options).getMigrateFilter());
        } else {
            return new IndividuallySchemaMigratorImpl(this, getSchemaFilterProvider(options).getMigrateFilter());
        }
    }
}
