/*
 * Repair strategy that runs nothing and always returns null instead of a repair state.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import net.sf.json.JSONObject;

import org.hibernate.connection.ConnectionProvider;

public class NullResultRepairStrategy implements IResultRepairStrategy {

	@Override
	public ResultRepairState repair(ConnectionProvider connectionProvider,
			JSONObject json) {
		return null;
	}

}
