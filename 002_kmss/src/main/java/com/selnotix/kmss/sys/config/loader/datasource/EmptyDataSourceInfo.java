/*
 * Fallback view used when no pool-specific class matches. Pool settings and the idle count are
 * unknown and reported as -1, while the active count and the dump come from ConnectionWraper.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

public class EmptyDataSourceInfo implements DataSourceInfo {

    @Override
    public String dumpActiveConnectionStackTrace(int dt) {
        return ConnectionWraper.dumpActiveConnectionStackTrace(dt);
    }

    @Override
    public int getInitialSize() {
        return -1;
    }

    @Override
    public int getMaxActive() {
        return -1;
    }

    @Override
    public int getMaxIdle() {
        return -1;
    }

    @Override
    public long getMaxWait() {
        return -1;
    }

    @Override
    public int getMinIdle() {
        return -1;
    }

    @Override
    public int getNumActive() {
        // The active count is the size of the collection returned by
        // ConnectionWraper.getOpeningCollections.
        return ConnectionWraper.getOpeningCollections().size();
    }

    @Override
    public int getNumIdle() {
        return -1;
    }

    @Override
    public boolean isWrapper() {
        return true;
    }

}
