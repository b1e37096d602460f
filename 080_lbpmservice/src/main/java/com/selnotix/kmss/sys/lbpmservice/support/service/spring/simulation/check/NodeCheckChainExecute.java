/*
 * Runs a list of node checks in order against one node, sharing the same test log and simulation
 * context, and returns the next node for the simulation to move to.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationNodeTestLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeCheckService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;

import java.util.List;

/**
 * 流程仿真处理链模式运行类
 *
 */
public class NodeCheckChainExecute {

	/**
	 *
	 * @param checkChain
	 *            责任链组装引用
	 * @param nodeDefinition
	 *            节点数据对象
	 * @param lbpmSimulationNodeTestLog
	 *            仿真日志对象
	 * @param lbpmSimulationContext
	 *            仿真所需实例对象
	 * @return 下个节点，任一检查返回空时为空
	 */
	public NodeDefinition checkExecute(List<ILbpmSimulationNodeCheckService> checkChain,
			NodeDefinition nodeDefinition, LbpmSimulationNodeTestLog lbpmSimulationNodeTestLog,
			LbpmSimulationContext lbpmSimulationContext) {

		// Stays null for an empty chain.
		NodeDefinition nextNode = null;
		// Each check's result overwrites the previous one, so the last check in the list decides
		// the next node; e.g. with three checks where the second returns null, the third never
		// runs and null is returned.
		for (int i = 0; i < checkChain.size(); i++) {
			//按照责任链的数组顺序执行
			nextNode = checkChain.get(i).check(nodeDefinition, lbpmSimulationNodeTestLog, lbpmSimulationContext);

			if (nextNode == null) {
				break;
			}
		}

		return nextNode;
	}

}
