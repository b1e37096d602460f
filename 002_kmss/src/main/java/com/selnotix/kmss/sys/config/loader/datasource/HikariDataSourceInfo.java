/*
 * Exposes a HikariCP pool through DataSourceInfo, reading live counts from the pool's MXBean and
 * mapping the remaining fields onto Hikari settings.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

import com.zaxxer.hikari.HikariDataSource;

public class HikariDataSourceInfo
        extends AbstractDataSourceInfo<HikariDataSource> {

    public HikariDataSourceInfo(HikariDataSource dataSource) {
        super(dataSource);
    }

    @Override
    public String dumpActiveConnectionStackTrace(int dt) {
        return ConnectionWraper.dumpActiveConnectionStackTrace(dt);
    }

    @Override
    public int getInitialSize() {
        // No initial size is read from Hikari, so -1 marks it as unknown, as in
        // EmptyDataSourceInfo.
        return -1;
    }

    @Override
    public int getMaxActive() {
        // Max active reports the current total connection count, not a configured limit.
        return dataSource.getHikariPoolMXBean().getTotalConnections();
    }

    @Override
    public int getMaxIdle() {
        // Max idle maps to maximumPoolSize, and max wait below maps to idleTimeout.
        return dataSource.getMaximumPoolSize();
    }

    @Override
    public long getMaxWait() {
        return dataSource.getIdleTimeout();
    }

    @Override
    public int getMinIdle() {
        return dataSource.getMinimumIdle();
    }

    @Override
    public int getNumActive() {
        return dataSource.getHikariPoolMXBean().getActiveConnections();
    }

    @Override
    public int getNumIdle() {
        return dataSource.getHikariPoolMXBean().getIdleConnections();
    }

    @Override
    public boolean isWrapper() {
        return false;
    }

}
