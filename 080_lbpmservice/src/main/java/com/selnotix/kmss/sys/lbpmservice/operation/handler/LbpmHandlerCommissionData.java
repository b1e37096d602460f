/*
 * Operation data for a commission that holds the target handler ids. transform throws
 * IllegalArgumentException when the value is null or empty; otherwise it returns a map with the
 * single toOtherHandlerIds entry that the behaviour reads.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationData;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 转办提交参数
 * 
 */
public class LbpmHandlerCommissionData implements OperationData{

	private String toOtherHandlerIds;

	
	public void setToOtherHandlerIds(String toOtherHandlerIds) {
		this.toOtherHandlerIds = toOtherHandlerIds;
	}

	@Override
	public Map<String, Object> transform() {
		if (StringUtil.isNull(toOtherHandlerIds)) {
			throw new IllegalArgumentException("在当前处理人转办操作时，操作数据中被转办人不能为空。");
		}
		Map<String, Object> results = new HashMap<String, Object>();
		results.put("toOtherHandlerIds", toOtherHandlerIds);
		return results;
	}
}
