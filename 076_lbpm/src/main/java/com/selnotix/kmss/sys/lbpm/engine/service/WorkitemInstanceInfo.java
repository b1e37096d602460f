/*
 * Exposes, for one workitem being handled, the operations the current user may perform on it, the
 * review scripts of its task type, its saved note and whether it is suspended. Operation infos are
 * computed once and stored through TempDataAccess against the workitem. The script strings are
 * kept in fields, with the empty string standing for a missing script so the lookup is not
 * repeated.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.lbpm.engine.api.WorkitemHolder;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.TempDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.InternalProcessInfoLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 对于办理而言，这个类里持有业务数据，当前待办对象所属的流程实例、节点实例的信息
 */
public class WorkitemInstanceInfo implements WorkitemHolder {

	private final InternalProcessInfoLoader loader;

	private final LbpmWorkitem workitem;

	private final NodeInstanceInfo nodeInfo;

	public WorkitemInstanceInfo(InternalProcessInfoLoader loader, LbpmWorkitem workitem, NodeInstanceInfo nodeInfo) {
		this.loader = loader;
		this.nodeInfo = nodeInfo;
		this.workitem = workitem;
	}

	public NodeInstanceInfo getNodeInstanceInfo() {
		return nodeInfo;
	}

	public WorkitemInstance getWorkitem() {
		return workitem;
	}
	
	public List<OperationInfo> getOperationInfos() {
		List<OperationInfo> results = TempDataAccess.getOperationInfos(workitem);
		// Null means not yet loaded; an empty result is stored too, so a workitem with no allowed
		// operations is not computed again.
		if (results == null) {
			results = loadOperationInfos();
			TempDataAccess.setOperationInfos(workitem, results);
		}
		return results;
	}

	private List<OperationInfo> loadOperationInfos() {
		List<OperationInfo> results = new ArrayList<>();
		OperationCheckerParameters checkParam = new OperationCheckerParameters(workitem, nodeInfo);
		// When the workitem has no execution, no operation is offered.
		if (checkParam.getExecution() == null) {
			return results;
		}
		List<OperationType> operationTypes = OperationTypeManager.getInstance()
				.getHandlerOperationsByTask(workitem.getFdActivityType(), checkParam.getProcess().getFdModelName());
		// An operation type registered for the workitem's activity type and the process's module
		// is kept only if its behaviour accepts the user and returns a non-null info; the order
		// follows the manager's list.
		for (OperationType operationType : operationTypes) {
			IOperationBehaviour behaviour = (IOperationBehaviour) operationType.getBehaviour();
			if (!behaviour.checkUser(checkParam)) {
				continue;
			}
			OperationInfo info = behaviour.getOperationInfo(checkParam);
			if (info != null) {
				results.add(info);
			}
		}
		return results;
	}

	private String reviewJs;

	public String getReviewJs() {
		if(this.reviewJs == null) {
			// The module name comes from the owning process instance, reached through the node
			// info.
			String modelName = this.nodeInfo.getProcessInstanceInfo().getProcessInstance().getFdModelName();
			this.reviewJs = TaskTypeManager.getInstance().getType(workitem.getFdActivityType(), modelName).getReviewJs();
			if (this.reviewJs == null) {
				this.reviewJs = "";
			}
		}
		return reviewJs;
	}

	private String mobileReviewJs;

	public String getMobileReviewJs() {
		if(this.mobileReviewJs == null) {
			String modelName = this.nodeInfo.getProcessInstanceInfo().getProcessInstance().getFdModelName();
			this.mobileReviewJs = TaskTypeManager.getInstance().getType(workitem.getFdActivityType(), modelName).getMobileReviewJs();
			if (this.mobileReviewJs == null) {
				this.mobileReviewJs = "";
			}
		}
		return mobileReviewJs;
	}

	@Override
	public String getSavedNote() {
		// Expects the node's process instance to be an LbpmProcess; otherwise the cast throws.
		LbpmProcess process = (LbpmProcess) nodeInfo.getProcessInstanceInfo().getProcessInstance();
		return loader.loadSavedNote(process, this.workitem);
	}

	public boolean isSuspended(){
		// Unlike hasExecution in ProcessInstanceInfo, this matches on task id only and takes the
		// first execution found; when no execution matches, the workitem is not suspended.
		List<LbpmExecution> executions = workitem.getFdProcess().getFdExecutions();
		LbpmExecution workitemExecution = null;
		for (LbpmExecution execution : executions) {
			if(workitem.getFdId().equals(execution.getFdTaskId())){
				workitemExecution = execution;
				break;
			}
		}
		if(workitemExecution != null){
			return "suspended".equals(workitemExecution.getFdState());
		}
		return false;
	}
}
