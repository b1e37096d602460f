/*
 * Guards a process instance against endless node loops and records node details and request temp
 * data in the instance's temporary data. Each event first passes through the loop counter, then
 * records the first and current node ID and name and logs the current node, and finally copies any
 * "tempdata" JSON parameter onto the task. The entry counts and node fields live in the process
 * instance's temp data map, so they carry over between the events of that instance that reach this
 * listener.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.ProcessQueueTaskTrack;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.event.EnterTaskEvent;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;

public class SetTempDataListener implements IEventListener, InternalPriorityOrdered {
	
	/**
	 * Key for the per-node entry counts in the process temp data; the class-name prefix keeps it
	 * apart from the other keys stored there.
	 */
	private final String NODES = SetTempDataListener.class.getName()+".NODES";
	private final int DEATH_CYCLE_CHECK_NUMBER = 50;
	
	@Override
	public int getOrder() {
		return Integer.MIN_VALUE;
	}

	private void deathCycleCheck(Map<String, Object> tempMap, EventExecutionContext execution) {
		if(execution.getEvent() instanceof EnterTaskEvent 
				&& execution.getTask() instanceof NodeInstance) {
			//写入节点信息
			Map<String, Integer> nodes = (Map<String, Integer>) tempMap.get(NODES);
			if(nodes == null) {
				nodes = new LinkedHashMap<String, Integer>();
				tempMap.put(NODES, nodes);
			}
			NodeInstance nodeInstance = (NodeInstance) execution.getTask();
			Integer number = nodes.get(nodeInstance.getFdFactNodeId());
			if(number == null) {
				nodes.put(nodeInstance.getFdFactNodeId(), 1);
			} else {
				number++;
				nodes.put(nodeInstance.getFdFactNodeId(), number);
				// Counts start at 1, so the error fires on the 51st entry of one node; the route
				// lists each node ID once in first-entry order, then the repeated node, e.g. A ->
				// B -> A.
				if(number > DEATH_CYCLE_CHECK_NUMBER) {
					String nodeRoute = "";
					for(String nodeId : nodes.keySet()) {
						nodeRoute = nodeRoute + nodeId + " -> ";
					}
					nodeRoute = nodeRoute+nodeInstance.getFdFactNodeId();
					throw new WorkflowRuntimeException("流程[" + execution.getProcessInstance().getFdId() + "]"+" 节点路径可能为[" + nodeRoute + "]出现死循环，请修改流程图");
				}
			}
		}
	}
		
	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		Map<String, Object> tempMap = execution.getProcessInstance().getTempData();
		
		deathCycleCheck(tempMap, execution);
		
		if(execution.getNodeInstance() != null){
			//首个进入的节点ID
			if(!tempMap.containsKey("sourceFactNodeId")) {
				// Written only when absent, so it keeps the first node entered for the whole
				// instance.
				tempMap.put("sourceFactNodeId", execution.getNodeInstance().getFdFactNodeId());
			}
			//当前节点ID
			tempMap.put("currentFactNodeId", execution.getNodeInstance().getFdFactNodeId());
			//当前节点名称
			tempMap.put("currentFactNodeName", execution.getNodeInstance().getFdFactNodeName());
			//写入节点日志
			ProcessQueueTaskTrack.logCurrentNode(execution.getProcessInstance());
		}
		// 传递临时参数
		String taskTempData = (String)execution.getExecuteParameters().getTempParameters().get("tempdata");
		if(StringUtil.isNotNull(taskTempData)) {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject jsonObj = JSONObject.fromObject(taskTempData);
			map.putAll(jsonObj);
			TaskInstance task = execution.getTask();
			task.getTempData().put("tempdata", map);
			// Both puts store the same map object; the second is skipped when the task is the
			// process itself, since the first put already covered it.
			if (!(task instanceof ProcessInstance)) {
				task.getFdProcess().getTempData().put("tempdata", map);
			}
		}
	}
}
