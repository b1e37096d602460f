/*
 * Evaluates the outgoing line formulas of a node during a process simulation and picks the next
 * node from the matches. The logging check records a failed test when nothing matches or when any
 * exception occurs. The second overload returns the raw match list and lets exceptions propagate.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationNodeTestLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeCheckService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程仿真路由线公式解析检查类
 *
 */
public class CheckLineFormula extends AbstractSimulationNodeCheck implements ILbpmSimulationNodeCheckService {



	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public NodeDefinition check(NodeDefinition nodeDefinition, LbpmSimulationNodeTestLog lbpmSimulationNodeTestLog,
			LbpmSimulationContext lbpmSimulationContext) {
		NodeDefinition result = null;
		try {
			// The formula evaluation itself is inherited; this method only interprets the list it
			// returns.
			List<NodeDefinition> nodeList = this.analysisFormula(nodeDefinition,lbpmSimulationContext);
			int size = nodeList.size();
			if (nodeList != null && nodeList.size() > 0) {
				result = nodeList.get(0);
				// A split node may legitimately match several lines, so only other node types get
				// the multiple-match note; e.g. three matches on a non-split node return the first
				// match and set the message, but leave the approval status untouched.
				if (!nodeDefinition.getType().equals("splitNode")) {
					if (size > 1) {
						lbpmSimulationNodeTestLog.setFdLogMessage("\u6ce8\u610f\uff1a\u516c\u5f0f\u6a21\u62df\u540c\u65f6\u51fa\u73b0\u4e86\u591a\u4e2a\u5339\u914d\u7ed3\u679c");
					}
				}
			} else {
				lbpmSimulationNodeTestLog.setFdApprovalStatus(false);// 测试不通过
				lbpmSimulationNodeTestLog.setFdLogMessage("\u516c\u5f0f\u89e3\u6790\u65e0\u5339\u914d\u7ed3\u679c");
			}
		} catch (Exception e) {
			lbpmSimulationNodeTestLog.setFdApprovalStatus(false);// 测试不通过
			lbpmSimulationNodeTestLog.setFdLogMessage("\u516c\u5f0f\u89e3\u6790\u51fa\u73b0\u5f02\u5e38");
			logger.warn("路由公式检查出现异常", e);
		}
		return result;
	}

	public List<NodeDefinition> check(NodeDefinition nodeDefinition, LbpmSimulationContext lbpmSimulationContext)
			throws Exception {
		List<NodeDefinition> result = null;
		result = this.analysisFormula(nodeDefinition, lbpmSimulationContext);
		return result;
	}

}
