/*
 * When the main process is being abandoned, every child process is recovered with "abandon"
 * through the inherited synchrExecuteRecover. The first failure stops the loop and is rethrown as
 * a RuntimeException after logging, so the abandon action fails as well.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;

/**
 * 主流程废弃时一并废弃子流程
 *
 */
public class ProcessAbandonRecoverListener extends AbandonSubProcessListener {

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {

		// 1、判断是否是废弃动作
		if (!"00"
				.equals(execution.getExecuteParameters()
						.getExpectMainModelStatus())) {
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("收到废弃事件，将检查是否有子流程，是否要求一并废弃");
		}
		// 2、检查是否要废弃子流程
		if (execution.getProcessInstance().getFdChildren().isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("没有子流程，不做任何处理！");
			}
			return;
		}

		// 3、执行废弃
		try {

			if (logger.isDebugEnabled()) {
				logger.debug("找到相关子流程数：" + execution
						.getProcessInstance().getFdChildren().size());
			}

			// Children are recovered one by one, so those earlier in the list may already be
			// recovered when a later one throws.
			for (LbpmProcess child : execution.getProcessInstance()
					.getFdChildren()) {
				synchrExecuteRecover(execution, child,
						"abandon");
			}
		} catch (Exception e) {
			logger.error("主流程废弃，废弃子流程发生错误", e);
			throw new RuntimeException("废弃子流程发生错误", e);
		}

	}
}
