package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.operation.handler.LbpmHandlerRefuseEvent;

/**
 * 回退废弃回收监听
 *
 */
public class ProcessRefusedAbandonRecoverListener extends AbandonSubProcessListener {
	/**
	 * Handles a refuse event. Any failure is logged and rethrown unchecked.
	 */
	@Override
    public void handleEvent(EventExecutionContext execution, String eventType)
			throws Exception {

		try {

			if (logger.isDebugEnabled()) {
				logger.debug("收到驳回事件:" + execution.getExecuteParameters().getTempParameters());
			}


			LbpmHandlerRefuseEvent event = (LbpmHandlerRefuseEvent) execution.getEvent();

			if (logger.isDebugEnabled()) {
				logger.debug("IS_RECOVER_PASSED_SUBPROCESS::" + event.getIsRecoverPassedSubprocess());
				logger.debug("IS_REFUSE_PASSSED_TO_THISNODE::" + event.getRefusePassedToThisNode());
			}

			if(isRecoverPassedSubprocess(execution, event)) {
				if (logger.isDebugEnabled()) {
					logger.debug("@@==执行驳回事件===");
				}

				// 触发子流程回收
				doAbandonRefusedSubProcess(execution, event);
			}else{
				if (logger.isDebugEnabled()) {
					logger.debug("@@==不执行驳回事件===");
				}
			}

		} catch (Exception e) {
			logger.error("执行驳回废弃子流程发生错误", e);
			throw new RuntimeException("执行驳回废弃子流程发生错误");
		}
	}

	/**
	 * Same rule as for jumps: recover only when the flag reads "true" in any casing and the
	 * refusal does not return to this node.
	 */
	protected boolean isRecoverPassedSubprocess(EventExecutionContext execution, LbpmHandlerRefuseEvent event){

		boolean isRecover = false;
		Boolean IS_RECOVER_PASSED_SUBPROCESS = "true".equalsIgnoreCase(event.getIsRecoverPassedSubprocess()) ? true : false;
		Boolean IS_REFUSE_PASSSED_TO_THISNODE = event.getRefusePassedToThisNode();

		if(IS_RECOVER_PASSED_SUBPROCESS && !IS_REFUSE_PASSSED_TO_THISNODE){
			isRecover = true;
		}

		return isRecover;
	}

	/**
	 * 触发子流程回收
	 *
	 * @param execution
	 * @param event
	 * @throws Exception
	 */
	private void doAbandonRefusedSubProcess( EventExecutionContext execution, LbpmHandlerRefuseEvent event) throws Exception {
		String refusedNodeId = event.getJumpToNodeId();   //被驳回的节点，即跳转的节点
		// The "refuse" tag separates these abandons from the ones made by a jump.
		doAbandonSubProcess(execution, refusedNodeId, "refuse");
	}
}
