/*
 * Repair strategy that does nothing and returns null in place of a state, so callers must cope
 * with a null result.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import net.sf.json.JSONObject;

import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;

public class NullResultRepairStrategy implements IResultRepairStrategy {
    @Override
    public ResultRepairState repair(ConnectionProvider connectionProvider, JSONObject repLog) {
        //默认不实现修复，不执行外部操作
        return null;
    }

}
