/*
 * Decides a join strategy event by comparing the current execution's id with the
 * "<joinId>#autoComplete" mark written by EnterConcurrentScopeListener. The event is cast to
 * JoinStrategyEvent, so this listener only suits join strategy events.
 */
package com.selnotix.kmss.sys.lbpmservice.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.node.joinnode.JoinStrategyEvent;

/**
 * 监听汇聚节点的是否完成的计算
 *
 */
public class JoinNodeAutoCompleteStrategyListener implements IEventListener {
	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		NodeDefinition nodeDefinition = execution.getNodeDefinition();
		JoinStrategyEvent joinStrategyEvent=(JoinStrategyEvent) execution.getEvent();
		String fdId = execution.getProcessParameters().getInstanceParamValue(execution.getProcessInstance(),nodeDefinition.getId()+"#"+EnterConcurrentScopeListener.AUTO_COMPLETE);
		//当前路径为标记自动完成的Execution才允许完成
		if(execution.getExecution().getFdId().equals(fdId)){
			joinStrategyEvent.setIsComplete(true);
		}
	}
}
