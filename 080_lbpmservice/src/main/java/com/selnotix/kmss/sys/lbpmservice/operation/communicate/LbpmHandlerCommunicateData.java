/*
 * Collects the communicate operation's inputs, which are the target handler ids, the allowed scope
 * handler ids and two flags, and turns them into the parameter map. Both adders ignore null ids.
 * transform requires at least one target, joins each id list with semicolons, and omits
 * communicateScopeHandlerIds when the scope list is empty.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.communicate;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class LbpmHandlerCommunicateData implements OperationData {

	private List<String> toOtherHandlerIds = new ArrayList<String>();
	
	/**
	 * Defaults apply unless a setter is called: multi-communicate on, hidden note off.
	 */
	private boolean isMutiCommunicate = true;
	
	private List<String> communicateScopeHandlerIds = new ArrayList<String>(); 
	
	private boolean isHiddenNote = false;
	
	public void addToOtherHandlerId(String toOtherHandlerId) {
		if (toOtherHandlerId != null) {
			toOtherHandlerIds.add(toOtherHandlerId);
		}
	}
	
	public void setMutiCommunicate(boolean isMutiCommunicate) {
		this.isMutiCommunicate = isMutiCommunicate;
	}
	
	public void addCommunicateScopeHandlerId(String communicateScopeHandlerId) {
		if (communicateScopeHandlerId != null) {
			communicateScopeHandlerIds.add(communicateScopeHandlerId);
		}
	}
	
	public void setHiddenNote(boolean isHiddenNote){
		this.isHiddenNote = isHiddenNote;
	}
	
	@Override
	public Map<String, Object> transform() {
		// A communicate operation without any target handler is rejected with
		// IllegalArgumentException.
		if (CollectionUtils.isEmpty(toOtherHandlerIds)) {
			throw new IllegalArgumentException("在当前处理人沟通操作时，操作数据中被沟通人不能为空。");
		}
		Map<String, Object> results = new HashMap<String, Object>();
		results.put("toOtherHandlerIds", turnIdListTo(toOtherHandlerIds));
		results.put("isMutiCommunicate", isMutiCommunicate);
		String handlersForScope = turnIdListTo(communicateScopeHandlerIds);
		// Null only when no scope id was added, so in that case the key is left out instead of
		// being mapped to null.
		if (handlersForScope != null) {
			results.put("communicateScopeHandlerIds", handlersForScope);
		}
		results.put("isHiddenNote", isHiddenNote);
		return results;
	}

	private String turnIdListTo(List<String> ids) {
		if (!CollectionUtils.isEmpty(ids)) {
			StringBuffer idsToUse = new StringBuffer();
			for (String id : ids) {
				idsToUse.append(";").append(id);
			}
			// Drops the separator written before the first id: ids "u1" and "u2" give "u1;u2".
			return idsToUse.toString().substring(1);
		}
		return null;
	}
	
}
