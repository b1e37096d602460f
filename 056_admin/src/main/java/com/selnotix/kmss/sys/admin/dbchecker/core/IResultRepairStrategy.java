/*
 * Applies a repair using the provider's connections and JSON input, and returns a
 * ResultRepairState.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import net.sf.json.JSONObject;

import org.hibernate.connection.ConnectionProvider;

public interface IResultRepairStrategy {

	ResultRepairState repair(ConnectionProvider connectionProvider, JSONObject json);
}
