/*
 * Serves vote tallies for one or more vote nodes of a process instance as a list of string maps.
 * getDataList splits the request parameter val on semicolons into node fact ids. For each id it
 * reads the node's current vote record through the vote service and the node's handler operations
 * from the process definition, and reports whether an abstain operation is configured. Both
 * services are fetched by bean name from the Spring context on first use and reused afterwards.
 */
package com.selnotix.kmss.sys.lbpmservice.node.votenode;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationContainer;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationsDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmVoteMain;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperMainService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  投票节点bean
 */
public class LbpmVoteNodeDataBean implements IXMLDataBean {
	private ILbpmVoteService lbpmVoteService;

	public ILbpmVoteService getLbpmVoteService() {
		if (lbpmVoteService == null) {
			lbpmVoteService = (ILbpmVoteService) SpringBeanUtil
					.getBean("lbpmVoteService");
		}
		return lbpmVoteService;
	}

	private ProcessDefinitionService processDefinitionService;

	public ProcessDefinitionService getProcessDefinitionService(){
		if (processDefinitionService == null){
			processDefinitionService = (ProcessDefinitionService) SpringBeanUtil
			.getBean("lbpmProcessDefinitionService");
		}
		return processDefinitionService;
	}
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// val holds node fact ids separated by semicolons; an empty or missing val yields an empty
		// list.
		String value = requestInfo.getParameter("val");
		String processId = requestInfo.getParameter("processId");
		ArrayList<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		if (StringUtil.isNotNull(value)) {
			String[] arr = value.split(";");

			for (int i = 0; i < arr.length; i++) {
				Map<String, String> voteMainMap = new HashMap<String, String>();
				LbpmVoteMain lbpmVoteMain = getLbpmVoteService()
						.findByProcessIdAndNodeFactId(processId, arr[i]);
				// The operations are read before the null check, so the definition lookup runs
				// even for nodes that then get no entry.
				Map<String,String> operation = processOperation(processId, arr[i]);
				// Nodes without a current vote record are left out, so the list can be shorter
				// than the number of ids given.
				if (lbpmVoteMain != null) {
					voteMainMap.put("fdFactNodeId", lbpmVoteMain.getFdFactNodeId());
					voteMainMap.put("fdFactNodeName",
							lbpmVoteMain.getFdFactNodeName());
					voteMainMap.put("agreeNum", String
							.valueOf(lbpmVoteMain.getTotalWeightOfAgree()));
					voteMainMap.put("disAgreeNum", String
							.valueOf(lbpmVoteMain.getTotalWeightOfDisagree()));
					voteMainMap.put("abstainNum", String
							.valueOf(lbpmVoteMain.getTotalWeightOfAbstain()));
					// The string "true" or "false", depending on whether any handler operation of
					// the node has the type handler_abstain.
					voteMainMap.put("abstainIsExit", String.valueOf(operation.containsKey("handler_abstain")));
					rtnList.add(voteMainMap);
				}
			}

			return rtnList;
		} else {
			return rtnList;
		}
	}

	/**
	 * Returns the handler operations of the node definition behind nodeFactId, or an empty list
	 * when that node holds no operations. When the operations definition carries a reference id,
	 * the referenced definition is loaded and used instead.
	 */
	private List<OperationDefinition> getOperation(String processId, String nodeFactId){
		ProcessDefinitionInfo definitionInfo = getProcessDefinitionService().getDefinitionByInstanceId(processId);
		NodeDefinition nodeDefinition = definitionInfo.getNodeInfo(nodeFactId).getDefinition();
		List<OperationDefinition> operationInfos = new ArrayList<OperationDefinition>();
		if(nodeDefinition instanceof OperationContainer) {
			OperationContainer operationContainer = (OperationContainer) nodeDefinition;
			OperationsDefinition operDef = operationContainer.getOperationsDefinition();

			if(StringUtil.isNotNull(operDef.getRefId())) {
				// 引用的操作定义
				ILbpmOperMainService lbpmOperMainService = (ILbpmOperMainService) SpringBeanUtil.getBean("lbpmOperMainService");
				operDef = lbpmOperMainService.getRefOperationsDefinition(operDef);
			}
			operationInfos = operDef.getHandlerOperations();
		}
		return operationInfos;
	}


	/**
	 * Maps operation type to operation name; if two operations share a type, the later one wins.
	 */
	private Map<String,String> processOperation(String processId, String nodeFactId){
		Map<String,String> typeMap = new HashMap<String,String>();
		List<OperationDefinition> opeartions = getOperation(processId, nodeFactId);
		for(OperationDefinition operation:opeartions){
		   typeMap.put(operation.getType(), operation.getName());
		}
		return typeMap;
	}

}
