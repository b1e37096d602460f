package com.selnotix.kmss.sys.lbpmservice.node.manualbranchnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskDataContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

public class ManualBranchNodeDataAccess implements ITaskDataAccess {
		
	@Override
	public JSONObject getData(TaskDataContext context) {
		JSONObject paramJson = new JSONObject();
		String processId = context.getProcessId();
		if (processId == null) {
			return paramJson;
		}		
		List<String> fdKeys = new ArrayList<String>();
		fdKeys.add("draftDecidedFactIds");
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("processId", processId);
		paramInfo.put("fdKeys", fdKeys);
		List<LbpmProcessParameter> params = context.getAccessManager().find("LbpmProcessParameter.findByProcessIdAndFdkeys", paramInfo);
		if (params != null && !params.isEmpty()) {
			LbpmProcessParameter param = params.get(0);
			paramJson.put(param.getFdKey(), param.getFdValue());
		}
		return paramJson;
	}

	public static void main(String[] args){
		String futureFactIdFromDraftDecied = "[{NodeName:N3, NextRoute:N4},{NodeName:N9, NextRoute:N11}]";
		String factId="N3";
		Pattern p = Pattern.compile("\\{\\s*NodeName\\s*:\\s*(\\S*)\\s*,\\s*NextRoute\\s*:\\s*(\\S*)\\s*\\}");
		Matcher m = p.matcher(futureFactIdFromDraftDecied);
		while(m.find()){
			if(factId.equals(m.group(1))){
				System.out.println("futureFactId="+m.group(2));
				break;
			}
		}
	}
}
