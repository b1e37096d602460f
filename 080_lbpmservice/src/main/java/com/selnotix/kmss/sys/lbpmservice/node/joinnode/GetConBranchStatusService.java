/*
 * Answers an XML data request about the branches under a concurrent split node in one process
 * instance, choosing the answer by the "type" parameter. It loads the process by id through the
 * shared access manager, then scans the process executions for children of executions whose
 * activity id equals the split node. "runing" lists branches still at work, "isCustom" reports
 * whether a branch that reached a join node has child executions, and "startConcurrent" lists
 * outgoing lines of the split node that no execution is named after, compared through the label
 * getLineName builds. Any other type yields an empty list.
 */
package com.selnotix.kmss.sys.lbpmservice.node.joinnode;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GetConBranchStatusService implements IXMLDataBean {
	/**
	 * Looked up from the Spring context once, when this bean is created, and shared by every
	 * request.
	 */
	AccessManager accessManager = (AccessManager) SpringBeanUtil.getBean("accessManager");
	
	@Override
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		String type = requestInfo.getParameter("type");
		String splitNode = requestInfo.getParameter("splitNode");
		String processId = requestInfo.getParameter("processId");
		
		LbpmProcess process = accessManager.get(LbpmProcess.class, processId);
		
		List<Map<String, String>> rtnList = new ArrayList<>();
		
		List<LbpmExecution> executions = process.getFdExecutions();
		// A branch counts as running when its parent execution sits on the split node, it is not
		// itself at a "joinNode" or "joinNodeTask" activity, and its state is not "concurrent";
		// each match adds one map with its name and id.
		if("runing".equals(type)){//正在执行的
			for(LbpmExecution execution : executions) {
				LbpmExecution parent = execution.getFdParent();
				if(parent != null && splitNode.equals(parent.getFdActivityId())){
					if(!"joinNode".equals(execution.getFdActivityType()) && !"joinNodeTask".equals(execution.getFdActivityType()) 
							&& !"concurrent".equals(execution.getFdState())){
						Map<String, String> map = new HashMap<>();
						map.put("name", execution.getFdName());
						map.put("id", execution.getFdId());
						rtnList.add(map);
					}
				}
			}
			// Returns early, though the final return would give the same list.
			return rtnList;
		}else if("isCustom".equals(type)){//判断是否有分支自定义过
			// Branches that have reached the join node: executions whose parent sits on the split
			// node and whose own activity type is "joinNode".
			List<LbpmExecution> arrived = executions.stream().filter((fdExecution)->{
				return fdExecution.getFdParent() != null && splitNode.equals(fdExecution.getFdParent().getFdActivityId())
						&& "joinNode".equals(fdExecution.getFdActivityType());
			}).collect(Collectors.toList());
			
			Map<String, String> map = new HashMap<>();
			// "true" when at least one execution has one of those arrived branches as its parent;
			// the result is always a single map under the key "isCustom".
			if(executions.stream().filter((fdExecution)->{
				return arrived.stream().anyMatch(aExecution-> aExecution.equals(fdExecution.getFdParent()));
			}).count() > 0){
				map.put("isCustom", "true");
			}else{
				map.put("isCustom", "false");
			}
			rtnList.add(map);
		}else if("startConcurrent".equals(type)){//启动会签后的，有动态分支剩余的分支
			// Names of every execution directly under the split node, whatever its state; a line
			// below counts as started only when one of these names equals its label exactly.
			List<String> executionNames = executions.stream().filter(e -> {
				return e.getFdParent() != null && e.getFdParent().getFdActivityId().equals(splitNode);
			}).map(LbpmExecution::getFdName).collect(Collectors.toList());
			
			ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
			ProcessInstanceInfo load = processExecuteService.load(process);
			// Node definition of the split node taken from the definition loaded for this
			// instance; when it is null nothing is added.
			NodeDefinition definition = load.getProcessDefinitionInfo().getNodeInfo(splitNode).getDefinition();
			
			if(definition != null){
				definition.getOutgoingTransitions().forEach(line -> {
					// Example: line L1 named "A" and unnamed line L2 ending at node N5 named
					// "Review" give labels "L1.A" and "N5.Review"; with only "L1.A" among
					// execution names, one map is added with name "N5.Review" and the end node id
					// of L2.
					if(!executionNames.contains(getLineName(line))){
						Map<String, String> map = new HashMap<>();
						map.put("name", getLineName(line));
						map.put("id", line.getEndNodeId());
						rtnList.add(map);
					}
				});
			}
		}
		return rtnList;
	}
	
	/**
	 * Label is the line id, a dot and the line name when the name is not empty; otherwise the
	 * destination node id, a dot and the destination node name.
	 */
	private String getLineName(LineTransition line) {
		String name = line.getName();
		if (StringUtil.isNotNull(name)) {
			return new StringBuilder(String.valueOf(line.getId())).append(".").append(name).toString();
		}
		NodeDefinition toNode = line.getDestination();
		return new StringBuilder(String.valueOf(toNode.getId())).append(".").append(toNode.getName()).toString();
	}

}
