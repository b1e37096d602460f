/*
 * Wraps one extra operation sent beside the main approval, as a JSON object pairing the operation
 * type with the data's own map.
 */
package com.selnotix.kmss.sys.lbpmservice.api;

import com.selnotix.kmss.sys.lbpm.engine.api.NodeInstanceHolder;
import com.selnotix.kmss.sys.lbpm.engine.api.WorkitemHolder;

import net.sf.json.JSONObject;

public class AdditionsApproveParameter extends AbstractApproveParameter {

	public AdditionsApproveParameter(WorkitemHolder workitemHolder, String operationType) {
		super(workitemHolder, operationType);
	}

	public AdditionsApproveParameter(NodeInstanceHolder nodeInstanceHolder, String operationType) {
		super(nodeInstanceHolder, operationType);
	}

	@Override
	public JSONObject transform() {
		// With no data set the result is null, and ApproveParameter skips it.
		if (getData() == null) {
			return null;
		}
		JSONObject result = new JSONObject();
		result.put("type", opType.getType());
		result.put("param", JSONObject.fromObject(getData().transform()));
		return result;
	}
}
