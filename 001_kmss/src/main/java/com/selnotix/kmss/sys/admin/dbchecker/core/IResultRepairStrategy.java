/*
 * Attempts to repair a finding, given a connection provider and a JSON object, and reports the
 * outcome as a ResultRepairState.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import net.sf.json.JSONObject;

import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;

public interface IResultRepairStrategy {
    public ResultRepairState repair(ConnectionProvider connectionProvider, JSONObject repLog);
}
