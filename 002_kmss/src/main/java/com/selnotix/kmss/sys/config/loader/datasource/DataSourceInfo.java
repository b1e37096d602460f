/*
 * Read-only view of a connection pool's size limits, current counts and a dump of long-held
 * connections, as produced by DataSourceInfoBuilder.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

public interface DataSourceInfo {
    public int getMaxActive();

    public int getMaxIdle();

    public int getMinIdle();

    public int getInitialSize();

    public long getMaxWait();

    public int getNumActive();

    public int getNumIdle();

    public String dumpActiveConnectionStackTrace(int dt);

    public boolean isWrapper();
}
