/*
 * Holds the ids of the handlers to add and turns them into the parameter map read by the
 * add-signer operation. transform returns a single entry keyed toOtherHandlerIds, the key
 * LbpmHandlerAdditionSignBehaviour reads.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationData;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class LbpmHandlerAdditionSignData implements OperationData {

	/**
	 * 加签后人员的ID
	 */
	private String toOtherHandlerIds;

	public void setToOtherHandlerIds(String toOtherHandlerIds) {
		this.toOtherHandlerIds = toOtherHandlerIds;
	}
	
	@Override
	public Map<String, Object> transform() {
		// Null or empty ids fail here with IllegalArgumentException instead of producing an empty
		// map.
		if (StringUtil.isNull(this.toOtherHandlerIds)) {
			throw new IllegalArgumentException("\u5728\u5f53\u524d\u5904\u7406\u4eba\u52a0\u7b7e\u64cd\u4f5c\u65f6\uff0c\u64cd\u4f5c\u6570\u636e\u4e2d\u88ab\u52a0\u7b7e\u4eba\u4e0d\u80fd\u4e3a\u7a7a\u3002");
		}
		Map<String, Object> results = new HashMap<String, Object>();
		results.put("toOtherHandlerIds", this.toOtherHandlerIds);
		return results;
	}

}
