/*
 * Exposes a Commons DBCP BasicDataSource through DataSourceInfo, passing each size and count
 * getter straight through to the pool.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

import org.apache.commons.dbcp.BasicDataSource;

public class DbcpDataSourceInfo extends AbstractDataSourceInfo<BasicDataSource> {

    public DbcpDataSourceInfo(BasicDataSource dataSource) {
        super(dataSource);
    }

    /**
     * The dump is delegated to ConnectionWraper, as in EmptyDataSourceInfo and
     * HikariDataSourceInfo, rather than read from the pool.
     */
    @Override
    public String dumpActiveConnectionStackTrace(int dt) {
        return ConnectionWraper.dumpActiveConnectionStackTrace(dt);
    }

    @Override
    public int getInitialSize() {
        return dataSource.getInitialSize();
    }

    @Override
    public int getMaxActive() {
        return dataSource.getMaxActive();
    }

    @Override
    public int getMaxIdle() {
        return dataSource.getMaxIdle();
    }

    @Override
    public long getMaxWait() {
        return dataSource.getMaxWait();
    }

    @Override
    public int getMinIdle() {
        return dataSource.getMinIdle();
    }

    @Override
    public int getNumActive() {
        return dataSource.getNumActive();
    }

    @Override
    public int getNumIdle() {
        return dataSource.getNumIdle();
    }

    /**
     * Reports true, like EmptyDataSourceInfo, while the Druid and Hikari views report false.
     */
    @Override
    public boolean isWrapper() {
        return true;
    }
}
