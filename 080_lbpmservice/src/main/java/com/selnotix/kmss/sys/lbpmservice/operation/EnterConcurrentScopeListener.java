/*
 * Records, for every join node whose concurrent scope the move leaves, which execution is allowed
 * to complete that join automatically. It acts only when the expected main model status is "11"
 * and the execution's parent is in "concurrent" state. Each mark is stored as instance parameter
 * "<joinNodeId>#autoComplete". JoinNodeAutoCompleteStrategyListener reads these marks back.
 * concurrentFinder must be injected before any event arrives.
 */
package com.selnotix.kmss.sys.lbpmservice.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.node.splitnode.SplitNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentFinder;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentScope;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecutionFinder;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.event.EventExecution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.OpenExecution;

import org.springframework.util.Assert;

/**
 * 监听离开环节，在主文档状态为11，离开环节在并发时，记录各个级别的汇聚点id和当前的execution，由汇聚点判断是否自动完成
 *
 */
public class EnterConcurrentScopeListener implements IEventListener {
	
	/**
	 * Computes the concurrent scopes crossed by the move. It is injected and has no default, so it
	 * must be set.
	 */
	private ConcurrentFinder concurrentFinder;
	
	/**
	 * Suffix appended to a join node id to form the parameter name.
	 * JoinNodeAutoCompleteStrategyListener builds the same name, so both sides must stay in step.
	 */
	final static String AUTO_COMPLETE="autoComplete";

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		//判断主文档状态是否为11
		if(!("11".equals(execution.getExecuteParameters().getExpectMainModelStatus()))){
			return;
		}
		EventExecution eventExecution=execution.getExecution();
		OpenExecution parentExecution = eventExecution.getFdParent();
		//判断是否在并发路径上
		if(parentExecution!=null&&"concurrent".equals(parentExecution.getFdState())){
		}else{
			//不在并发路径上，不处理
			return;
		}
		//离开环节
		NodeDefinition nodeDefinition = execution.getNodeDefinition();
		//离开环节的流向环节
		NodeDefinition sourceNodeDefinition=execution.getIncomingNodeDefinition();
		// Passes the node being left and its incoming node. A null result means the move crosses
		// no concurrency.
		ConcurrentScope concurrentScope=concurrentFinder.getCrossConcurrentScope(nodeDefinition, sourceNodeDefinition, new ExecutionFinder() {
			@Override
			public Execution findExecutionOnNode(Activity check) {
				//无需获取已存在的Execution,获取不到不参与并发范围计算
				return null;
			}
		});
		if(concurrentScope==null){
			//不在并发路径上，不处理
			return;
		}
		//存在汇聚
		NodeDefinition parentSplitNode=nodeDefinition;
		// Walks from the innermost scope outward. The innermost join gets the execution on the
		// leaving node, and each outer join gets the execution on the split node of the scope
		// inside it. Example: nested scopes S1/J1 outer and S2/J2 inner, leaving N: J2 stores N's
		// execution and J1 stores S2's execution.
		while(concurrentScope!=null){
			//每个汇聚点退回状态的节点，设置当前的离开节点的execution的主键，退回到断路节点时，查询自动完成的execution主键，该主键和当前断路节点的execution主键一致时，才自动完成
			execution.getProcessParameters().setInstanceParamValue(execution.getProcessInstance(), concurrentScope.getJoinNode().getId()+"#"+AUTO_COMPLETE, getNodeExecutionId(parentSplitNode,execution.getProcessInstance()));
			parentSplitNode=(SplitNode)concurrentScope.getSplitNode();
			concurrentScope=concurrentScope.getParentScope();
		}
	}
	
	/**
	 * 获取流程中位于指定节点上的execution主键
	 * @param nodeDefinition
	 * @param process
	 * @return
	 */
	private String getNodeExecutionId(NodeDefinition nodeDefinition,LbpmProcess process) {
		// Takes the first process execution whose activity id matches the node. If none matches,
		// Spring's Assert.hasLength throws IllegalArgumentException and the whole event fails.
		String executionId=null;
		for (LbpmExecution lbpmExecution : process.getFdExecutions()){
			if(nodeDefinition.getId().equals(lbpmExecution.getFdActivityId())){
				executionId=lbpmExecution.getFdId();
				break;
			}
		}
		Assert.hasLength(executionId);
		return executionId;
	}

	public ConcurrentFinder getConcurrentFinder() {
		return concurrentFinder;
	}
	public void setConcurrentFinder(ConcurrentFinder concurrentFinder) {
		this.concurrentFinder = concurrentFinder;
	}

}
