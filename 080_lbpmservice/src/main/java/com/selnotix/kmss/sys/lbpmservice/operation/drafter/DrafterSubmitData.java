/*
 * Collects the drafter's submit input and turns it into the map whose keys DrafterSubmitBehaviour
 * reads from the parameter JSON. transform requires an identity, adds the future node and route
 * choices only when present, and always adds the three reminder parts.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.drafter;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationData;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/*
 * 草稿人提交 所需要处理的数据
 */
public class DrafterSubmitData implements OperationData {

	private String identityId;

	private String futureNodeId;
	
	/**
	 * Route choices made while drafting; null holders are dropped by addDraftDecidedholder.
	 */
	private	List<DecidedBranchHolder> draftDecidedholders = new ArrayList<DecidedBranchHolder>();
	
	/**
	 * The default of 0 in all three parts means no reminder is scheduled unless a setter changes
	 * it.
	 */
	private int dayOfNotifyDrafter = 0;
	
	private int hourOfNotifyDrafter = 0;
	
	private int minuteOfNotifyDrafter = 0;
	
	public void setIdentityId(String identityId) {
		this.identityId = identityId;
	}

	public void setFutureNodeId(String futureNodeId) {
		this.futureNodeId = futureNodeId;
	}

	public void addDraftDecidedholder(DecidedBranchHolder draftDecidedholder) {
		if (null != draftDecidedholder) {
			this.draftDecidedholders.add(draftDecidedholder);
		}
	}

	public void setDayOfNotifyDrafter(int dayOfNotifyDrafter) {
		this.dayOfNotifyDrafter = dayOfNotifyDrafter;
	}

	public void setHourOfNotifyDrafter(int hourOfNotifyDrafter) {
		this.hourOfNotifyDrafter = hourOfNotifyDrafter;
	}

	public void setMinuteOfNotifyDrafter(int minuteOfNotifyDrafter) {
		this.minuteOfNotifyDrafter = minuteOfNotifyDrafter;
	}

	@Override
	public Map<String, Object> transform() throws IllegalArgumentException {
		if (StringUtil.isNull(identityId)) {
			throw new IllegalArgumentException("在起草人提交文档时，操作数据中提交人身份不能为空。");
		}
		Map<String, Object> results = new HashMap<String, Object>();		
		results.put("identityId", identityId);
		if (StringUtil.isNotNull(futureNodeId)) {
			results.put("futureNodeId", futureNodeId);
		}
		// Example: holders (A→B) and (C→none) give draftDecidedFactIds
		// [{"NodeName":"A","NextRoute":"B"}]; if no holder has a next route, the key is left out.
		if (!this.draftDecidedholders.isEmpty()) {
			
			JSONArray branchHolders = new JSONArray();
			
			for (DecidedBranchHolder branchHolder : this.draftDecidedholders) {
				String nextNodeFactId = branchHolder.getNextNodeFactId();
				if (StringUtil.isNotNull(nextNodeFactId)) {
					JSONObject branchInfo = new JSONObject();
					branchInfo.put("NodeName", branchHolder.getNodeFactId());
					branchInfo.put("NextRoute", nextNodeFactId);
					branchHolders.add(branchInfo);
				}
			}
			
			if (branchHolders.size() > 0) {
				results.put("draftDecidedFactIds", branchHolders.toString());
			}
			
		}
			
		// These are always put as strings, "0" by default, which the behaviour parses and compares
		// with stored values.
		results.put("dayOfNotifyDrafter", String.valueOf(this.dayOfNotifyDrafter));
		results.put("hourOfNotifyDrafter", String.valueOf(this.hourOfNotifyDrafter));
		results.put("minuteOfNotifyDrafter", String.valueOf(this.minuteOfNotifyDrafter));

		return results;
	}
	
}
