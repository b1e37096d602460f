/*
 * Holds an optional target node id for a pass operation and turns it into a one-entry parameter
 * map keyed "futureNodeId", or into null when no id is set.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationData;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class HandlerPassData implements OperationData {
	
	private String futureNodeId;
	

	public String getFutureNodeId() {
		return futureNodeId;
	}

	public void setFutureNodeId(String futureNodeId) {
		this.futureNodeId = futureNodeId;
	}

	@Override
	public Map<String, Object> transform() throws IllegalArgumentException {
		// Callers get null rather than an empty map whenever StringUtil.isNull treats the id as
		// absent, so they must check for null.
		if(StringUtil.isNull(futureNodeId)){
			return null;
		}
		Map<String,Object> results = new HashMap<String,Object>();
		results.put("futureNodeId", futureNodeId);
		return results;
	}
	
}
