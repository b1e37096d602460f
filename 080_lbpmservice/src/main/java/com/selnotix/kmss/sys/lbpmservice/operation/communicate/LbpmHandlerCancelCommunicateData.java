/*
 * Holds the ids of the workitems whose communication is being cancelled and turns them into the
 * operation's parameter map. transform refuses an empty list, joins the ids with semicolons and
 * stores the result under cancelHandlerIds.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.communicate;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class LbpmHandlerCancelCommunicateData implements OperationData {

	private List<String> cancelWorkitemIds = new ArrayList<String>();
	
	public void addCancelWorkitemId(String cancelWorkitemId) {
		cancelWorkitemIds.add(cancelWorkitemId);
	}
	
	@Override
	public Map<String, Object> transform() {
		// With no ids added there is nothing to cancel, so the data is rejected with
		// IllegalArgumentException rather than yielding an empty map.
		if (CollectionUtils.isEmpty(cancelWorkitemIds)) {
			throw new IllegalArgumentException("在当前处理人取消沟通操作时，操作数据中被取消的工作项不能为空。");
		}
		Map<String, Object> results = new HashMap<String, Object>();
		results.put("cancelHandlerIds", turnIdListTo(cancelWorkitemIds));
		return results;
	}

	private String turnIdListTo(List<String> ids) {
		if (!CollectionUtils.isEmpty(ids)) {
			StringBuffer idsToUse = new StringBuffer();
			for (String id : ids) {
				idsToUse.append(";").append(id);
			}
			// Each id is written with a leading ";", so substring(1) drops the first separator:
			// ids "a" and "b" build ";a;b" and give "a;b".
			return idsToUse.toString().substring(1);
		}
		return null;
	}

}
