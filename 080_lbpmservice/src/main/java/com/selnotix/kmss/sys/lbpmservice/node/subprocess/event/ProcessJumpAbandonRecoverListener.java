package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.LbpmAdminJumpEvent;

/**
 * 子流程跳转废弃回收监听
 *
 */
public class ProcessJumpAbandonRecoverListener extends AbandonSubProcessListener {

	/**
	 * Handles an admin jump event. Any failure is logged and rethrown as a RuntimeException with
	 * the cause attached, so callers never see the checked exception.
	 */
	@Override
    public void handleEvent(EventExecutionContext execution, String eventType)
			throws Exception {
		try {

			if (logger.isDebugEnabled()){
				logger.debug("收到跳转事件:" + execution.getExecuteParameters().getTempParameters());
			}

			LbpmAdminJumpEvent event = (LbpmAdminJumpEvent) execution.getEvent();

			if (logger.isDebugEnabled()){
				logger.debug("IS_RECOVER_PASSED_SUBPROCESS::" + event.getIsRecoverPassedSubprocess());
				logger.debug("IS_REFUSE_PASSSED_TO_THISNODE::" + event.getRefusePassedToThisNode());
			}
			// Passed subprocesses are abandoned only when the event asks to recover them and does
			// not send the flow back to this node.
			if(isRecoverPassedSubprocess(execution, event)) {
				if (logger.isDebugEnabled()){
					logger.debug("@@==执行跳转事件===");
				}
				execution.getExecuteParameters().putTempParameters("isRecoverPassedSubprocess", "true");	//设置 用于标准引擎流程回收过程的 状态。
				// 触发子流程跳转废弃
				doAbandonJumpSubProcess(execution, event);
			}else{
				if (logger.isDebugEnabled()){
					logger.debug("@@==不执行跳转事件===");
				}
			}

		} catch (Exception e) {
			logger.error("执行跳转废弃子流程发生错误", e);
			throw new RuntimeException("执行跳转废弃子流程发生错误", e);
		}
	}

	/**
	 * 触发子流程跳转废弃
	 *
	 * @param execution
	 * @param event
	 * @throws Exception
	 */
	private void doAbandonJumpSubProcess( EventExecutionContext execution, LbpmAdminJumpEvent event) throws Exception {
		// Subprocesses are abandoned relative to the jump target node, tagged "jump".
		doAbandonSubProcess(execution, event.getJumpToNodeId(), "jump");
	}

	/**
	 * 根据事件配置，判断是否需要废弃回收已流经的子流程
	 *
	 * @param execution
	 * @param event
	 * @return
	 */
	protected boolean isRecoverPassedSubprocess(EventExecutionContext execution, LbpmAdminJumpEvent event) {
		boolean isRecover = false;

		// Any casing of "true" turns recovery on; null or any other text leaves it off.
		Boolean IS_RECOVER_PASSED_SUBPROCESS = "true".equalsIgnoreCase(event.getIsRecoverPassedSubprocess()) ? true : false;
		Boolean IS_REFUSE_PASSSED_TO_THISNODE = event.getRefusePassedToThisNode();

		if (IS_RECOVER_PASSED_SUBPROCESS && !IS_REFUSE_PASSSED_TO_THISNODE) {
			isRecover = true;
		}

		return isRecover;
	}
}
