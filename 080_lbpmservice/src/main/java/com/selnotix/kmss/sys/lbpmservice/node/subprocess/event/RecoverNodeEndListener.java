package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.RecoverSubProcessNode;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration.RecoverNodeConfiguration;

import java.util.Iterator;

/**
 * 回收节点中止监听器。回收节点中止时，按回收规则主动回收子流程
 * 
 *
 */
public class RecoverNodeEndListener extends AbandonSubProcessListener {

	/**
	 * Acts only when the ending node is a RecoverSubProcessNode. Every child whose status is not
	 * "30" is recovered with "pass" when the rule's abandoned setting is "3". Otherwise the
	 * children are left untouched.
	 */
	@Override
	public void handleEvent(EventExecutionContext execution, String eventType)
			throws Exception {

		NodeDefinition nodeDefinition = execution.getNodeDefinition();
		if (nodeDefinition instanceof RecoverSubProcessNode) {
			RecoverSubProcessNode recoverSubProcessNode = (RecoverSubProcessNode) nodeDefinition;
			RecoverNodeConfiguration recoverNodeConfiguration = new RecoverNodeConfiguration(
					recoverSubProcessNode.getConfigContent());
			RecoverNodeConfiguration.RecoverRule rule = recoverNodeConfiguration.getRecoverRule();
			Iterator<LbpmProcess> subprocessItor = execution.getProcessInstance()
					.getFdChildren().iterator();
			while (subprocessItor.hasNext()) {
				LbpmProcess subProcess = subprocessItor.next();
				// 已废弃的子流程，不用重复废弃
				if ("30".equals(subProcess.getFdStatus())) {
					continue;
				}

				//检查动态回收条件（全部废弃），是否满足
				boolean bgeetAllAbandoned = isAllabandoned(rule);

				if (bgeetAllAbandoned) {
					this
							.synchrExecuteRecover(
									execution,
									subProcess,
									"pass");
				}

			}
		}

	}

	// 检查动态回收条件（全部废弃），是否满足
	private boolean isAllabandoned(RecoverNodeConfiguration.RecoverRule rule) {

		// Only ANY and FORMULA rules can trigger recovery. Any other rule type never does.
		switch (rule.getType()) {
		case ANY: {
			return "3".equals(rule.getAnyoneAbandoned());
		}
		case FORMULA: {
			return "3".equals(rule.getFormulaAbandoned());
		}
		default:
			return false;
		}

	}

}
