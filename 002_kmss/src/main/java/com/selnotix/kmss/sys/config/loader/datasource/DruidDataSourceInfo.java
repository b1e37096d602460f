/*
 * Exposes a Druid pool through DataSourceInfo. It maps the active and idle counts to Druid's
 * active and pooling counts, and builds the connection dump from Druid's own record of each
 * connection's open time and stack trace.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;

import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DruidDataSourceInfo
        extends AbstractDataSourceInfo<DruidDataSource> {

    public DruidDataSourceInfo(DruidDataSource dataSource) {
        super(dataSource);
    }

    @Override
    public String dumpActiveConnectionStackTrace(int dt) {
        Set<DruidPooledConnection> connections = dataSource
                .getActiveConnections();
        long now = System.currentTimeMillis();
        // Connections opened after t, that is, held for less than dt milliseconds, are skipped.
        // For example, dt 60000 and now 1,000,000 give t 940,000: a connection opened at 950,000
        // is left out, and one opened at 900,000 is reported with time 100,000.
        long t = now - dt;
        JSONArray array = new JSONArray();
        for (DruidPooledConnection connection : connections) {
            if (connection.getConnectedTimeMillis() > t) {
                continue;
            }
            StackTraceElement[] sts = connection.getConnectStackTrace();
            // Connections with no recorded stack trace can't be reported, so they are skipped.
            if (sts == null || sts.length == 0) {
                continue;
            }
            JSONObject json = new JSONObject();
            json.put("time", now - connection.getConnectedTimeMillis());
            StringBuffer sb = new StringBuffer();

            for (StackTraceElement st : sts) {
                // Each frame is appended as a CRLF-prefixed class.method(file,line) entry.
                sb.append("\r\n").append(st.getClassName()).append('.')
                        .append(st.getMethodName()).append('(')
                        .append(st.getFileName()).append(',')
                        .append(st.getLineNumber()).append(')');
            }

            // substring(2) drops the leading CRLF; the trace is non-empty here, so the text always
            // starts with one.
            json.put("trace", sb.substring(2));
            array.add(json);
        }
        return array.toString();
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
        return dataSource.getActiveCount();
    }

    @Override
    public int getNumIdle() {
        return dataSource.getPoolingCount();
    }

    @Override
    public boolean isWrapper() {
        return false;
    }

}
