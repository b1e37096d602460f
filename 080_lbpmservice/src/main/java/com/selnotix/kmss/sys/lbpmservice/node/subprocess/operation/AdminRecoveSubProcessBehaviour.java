/*
 * Administrator operation that ends selected child processes of the current process. It is offered
 * only when the process is not suspended and at least one child counts as recoverable, meaning sub
 * status 0 and status other than "30". checkData checks the "recoverProcessIds" list against the
 * children. execute then, per child, lifts any suspension and finally runs
 * "systemRecoveSubProcess" with "adminRecover" on it. That operation routes the child to its end
 * node and sets its sub status to 4, so the child stops counting as recoverable.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 管理者回收子流程
 * 
 */
public class AdminRecoveSubProcessBehaviour extends
		AbstractManualOperationBehaviour {

	protected static final Logger logger = LoggerFactory
			.getLogger(AdminRecoveSubProcessBehaviour.class);

	/**
	 * Injected through the setter; it loads each child and runs the resume and recovery operations
	 * on it as system executions.
	 */
	private ProcessExecuteService processExecuteService;

	@Override
	protected boolean checkOperationInfo(
			OperationCheckerParameters checkParam) {
		if (hasSubProcess(checkParam)) {
			if (!checkParam.getProcessExecution().isSuspended()) {
				return true;
			}
		}
		return false;
	}

	private boolean hasSubProcess(OperationCheckerParameters checkParam) {
		LbpmProcess process = checkParam.getProcess();
		for (LbpmProcess subProcess : process.getFdChildren()) {
			if (isRecoverable(subProcess)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The same rule decides whether the operation is offered and whether a submitted id is
	 * accepted, so the two checks cannot disagree.
	 */
	private static boolean isRecoverable(LbpmProcess subProcess) {
		return subProcess.getFdSubStatus().intValue() == 0
				&& !"30".equals(subProcess.getFdStatus());
	}

	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		// The operation leaves the current process's own task where it is; all changes happen
		// through the system executions on the children.
		return ExecuteResult.EMPTYRESULT;
	}

	@Override
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam)
			throws OperationCheckFailureExcepiton {
		String recoverProcessIds = getRecoverProcessIds(operParam);
		if (StringUtil.isNull(recoverProcessIds)) {
			throw new OperationCheckFailureExcepiton("回收子流程ID为空");
		}
		LbpmProcess process = checkParam.getProcess();
		// Ids may be separated by ',' or ';', and blank entries such as the middle of "a,,b" are
		// skipped. One id that is not a recoverable child of this process rejects the whole
		// request.
		for (String fdChildProcessId : recoverProcessIds.split("[,;]")) {
			if (StringUtil.isNull(fdChildProcessId)) {
				continue;
			}
			if (!isRecoverableChild(process, fdChildProcessId)) {
				throw new OperationCheckFailureExcepiton("回收子流程ID无效");
			}
		}
	}

	private boolean isRecoverableChild(LbpmProcess process, String childId) {
		for (LbpmProcess subProcess : process.getFdChildren()) {
			if (childId.equals(subProcess.getFdId()) && isRecoverable(subProcess)) {
				return true;
			}
		}
		return false;
	}

	private String getRecoverProcessIds(OperationParameters parameters) {
		return this.getParamStringValue(parameters, "recoverProcessIds");
	}

	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		String recoverProcessIds = getRecoverProcessIds(parameters);

		// An id that does not load to a process is skipped without error.
		String[] recoverProcessIdArr = recoverProcessIds.split("[,;]");
		// 恢复子流程
		for (String fdChildProcessId : recoverProcessIdArr) {
			ProcessInstanceInfo pi = this.processExecuteService
					.load(fdChildProcessId);
			if (pi != null) {
				ProcessInstance processInstance = pi.getProcessInstance();

				// 子流程未挂起的恢复其下挂起节点
				if(!pi.isSuspended()){
					for (NodeInstanceInfo nodeInstanceInfo : pi.getCurrentNodeInfos()) {
						// 恢复挂起的节点
						if (nodeInstanceInfo.isSuspended()) {
							// 恢复
							ExecuteParameters exeParameters = new ExecuteParameters(
									processInstance.getFdModelName(),
									processInstance.getFdModelId());
							OperationParameters operParameters = new OperationParameters(
									processInstance.getFdId(),
									"admin_nodeResume",
									nodeInstanceInfo.getNodeInstance().getFdActivityType(),
									nodeInstanceInfo.getNodeInstance().getFdId(), "{}");
							processExecuteService.systemExecute(operParameters,
									exeParameters);
						}
					}
				} else {
					// For a suspended child, "admin_processResume" is addressed to the first
					// current node, which only serves as the operation's target.
					NodeInstance nodeinstance = pi.getCurrentNodeInfos().get(0)
							.getNodeInstance();

					// 恢复挂起的子流程
					ExecuteParameters exeParameters = new ExecuteParameters(
							processInstance.getFdModelName(),
							processInstance.getFdModelId());
					OperationParameters operParameters = new OperationParameters(
							processInstance.getFdId(),
							"admin_processResume",
							nodeinstance.getFdActivityType(),
							nodeinstance.getFdId(), "{}");
					processExecuteService.systemExecute(operParameters,
							exeParameters);
				}
				// 最后再系统回收子流程
				ExecuteParameters execParameters = new ExecuteParameters(
						processInstance.getFdModelName(),
						processInstance.getFdModelId());
				// "adminRecover" selects the branch of the system recovery that routes the child
				// to its finished node and writes the admin-recover audit note.
				OperationParameters operParameters2 = new OperationParameters(
						processInstance.getFdId(), "systemRecoveSubProcess",
						null, null, "adminRecover");
				processExecuteService.systemExecute(operParameters2,
						execParameters);
			}
		}
		return this.getExecuteResult(context, parameters);
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		// The audit action name shows the administrator identity followed by the recover operation
		// type, and the info repeats the recover key.
		return "{0}-{1}%%"
				+ "sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority;"
				+ "sys-lbpmservice:lbpmOperations.fdOperType.processor.recover";
	}

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "sys-lbpmservice:lbpmOperations.fdOperType.processor.recover";
	}

	public void setProcessExecuteService(
			ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}

}
