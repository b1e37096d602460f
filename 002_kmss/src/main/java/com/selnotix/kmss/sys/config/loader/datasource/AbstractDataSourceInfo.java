/*
 * Base for pool-specific DataSourceInfo views; its type argument names the pool class that
 * DataSourceInfoBuilder matches against.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

import javax.sql.DataSource;

public abstract class AbstractDataSourceInfo<T extends DataSource>
        implements DataSourceInfo {
    protected T dataSource;

    public AbstractDataSourceInfo(T dataSource) {
        this.dataSource = dataSource;
    }
}
