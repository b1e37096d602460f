/*
 * Carries out the approve action on an assignment workitem and builds the opinion text for it.
 * execute records the current user as handler and saves the workitem. It then copies notify
 * options from the JSON parameter into temp storage, updates follow info and sets the
 * _isAssignPass temp flag. It fires LbpmHandlerAssignPassEvent only when the result status is
 * "30". The assigner and operation names come from one lookup chain: the workitem's assignTaskId
 * parameter names a process-instance parameter, and that parameter's value holds fdAssignerId,
 * oprName and operationType.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.assignment;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import net.sf.json.JSONObject;

/**
 * 加签-同意
 * 
 */
public class LbpmHandlerAssignPassBehaviour extends
		AbstractManualOperationBehaviour {

	/**
	 * Returns the completed result, and execute checks that result's status before it fires the
	 * pass event.
	 */
	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		return ExecuteResult.COMPLETEDESULT;
	}

	@Override
	public void checkData(OperationCheckerParameters checkParam,
                          OperationParameters operParam)
			throws OperationCheckFailureExcepiton {

	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context,
                                 OperationParameters parameters) throws Exception {
		LbpmWorkitem workitem = context.getWorkitem();
		// The handler is taken from the logged-in user, not from the operation parameters.
		workitem.setFdHandler(UserUtil.getUser());
		context.getAccessManager().update(workitem);

		// Notify options are copied only when a parameter string was supplied; otherwise the temp
		// notify settings stay as they were.
		if (StringUtil.isNotNull(parameters.getParameter())) {
			JSONObject json = parameters.getParameterJson();
			// 通知已处理
			putNotifyOnFinishIntoTemp(context, json);
			// 通知类型
			putNotifyTypeIntoTemp(context, json);
		}

		// 更新关注信息
		context.getServiceManager().getLbpmFollowService()
				.updateFollowInfo(context);
		// 标记当前操作为加签同意
		context.getExecuteParameters().getTempParameters().put("_isAssignPass", true);
		// The result comes from the overridable getExecuteResult, so a subclass that returns a
		// status other than "30" skips the event.
		ExecuteResult result = getExecuteResult(context, parameters);
		if ("30".equals(result.getStatus())) {
			context.fire(new LbpmHandlerAssignPassEvent(parameters));
		}
		return result;
	}

	/**
	 * 返回操作名称（用于生成审批意见）
	 */
	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "{0}-{1}%%sys-lbpmservice-operation-assignment:lbpmProcess.processor.identity.process;"
				+ "sys-lbpmservice-operation-assignment:lbpmOperations.fdOperType.processor.assign.pass";
	}

	/**
	 * 返回操作信息（用于生成审批意见），%%后为操作名称，##后为加签人
	 */
	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {

		// With multi-language support on, the opinion carries the org id and operation type as
		// JSON instead of the resolved display names.
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfoForOpinion4Lang(context, parameters);
		}

		StringBuilder builder = new StringBuilder();
		builder.append("sys-lbpmservice-operation-assignment:lbpmNode.opInfo.handler.assign.pass");
		// Produces key%%operationName##assignerName; getParOprName gives an empty string when no
		// assign task is found, but getAssigner throws in that case.
		builder.append("%%").append(getParOprName(context, "oprName"));
		builder.append("##").append(getAssigner(context).getFdName());
		return builder.toString();
	}
	
	/**
	 * Reads one field, oprName or operationType, from the assign task parameter; a missing link
	 * anywhere in the chain yields an empty string rather than an error.
	 */
	private String getParOprName(TaskExecutionContext context, String paramType) {
		String tempOrgId ="";
		ProcessParameters params = context.getProcessParameters();
		String assignTaskId = params.getInstanceParamValue(
								context.getWorkitem(),
								"assignTaskId");
		if (assignTaskId != null) {
			String assignTask = params.getInstanceParamValue(
					context.getProcessInstance(), assignTaskId);
			if (assignTask != null) {
				tempOrgId = getParamStringValue(assignTask,paramType);
			}
		}
		return tempOrgId;
	}

	/**
	 * Result shape: key%%{type:opr,value:operationType,def:oprName}##{type:org,value:assignerId}.
	 */
	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context,
			OperationParameters parameters) {

		JSONObject json = new JSONObject();
		json.accumulate("type", "org");
		SysOrgElement assigner = getAssigner(context);
		json.accumulate("value", assigner.getFdId());
		
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", getParOprName(context, "operationType"));
		opr.accumulate("def", getParOprName(context, "oprName"));

		StringBuilder builder = new StringBuilder();
		builder.append(
				"sys-lbpmservice-operation-assignment:lbpmNode.opInfo.handler.assign.pass")
				.append("%%").append(opr.toString());
		builder.append("##").append(json.toString());
		return builder.toString();
	}

	/**
	 * Follows the workitem's assignTaskId to the process-instance parameter, reads fdAssignerId
	 * there and loads that LbpmTempOrg's org; a missing value at any step ends in the exception
	 * below.
	 */
	private SysOrgElement getAssigner(TaskExecutionContext context) {
		ProcessParameters params = context.getProcessParameters();
		String assignTaskId = params.getInstanceParamValue(
				context.getWorkitem(),
				"assignTaskId");
		if (assignTaskId != null) {
			String assignTask = params.getInstanceParamValue(
					context.getProcessInstance(), assignTaskId);
			if (assignTask != null) {
				String tempOrgId = getParamStringValue(assignTask,
						"fdAssignerId");
				if (tempOrgId != null) {
					LbpmTempOrg tempOrg = context
							.getAccessManager().get(LbpmTempOrg.class,
									tempOrgId);
					return tempOrg.getFdOrg();
				}
			}
		}

		throw new WorkflowRuntimeException("没找到加签任务，"
				+ UserUtil.getUser().getFdName() + "在执行回复加签时");

	}

	@Override
	public OperationInfo getOperationInfo(OperationCheckerParameters checkParam) {
		return super.getOperationInfo(checkParam);
	}

	/**
	 * Approval is offered only when the execution is not suspended, the task is an assignWorkitem
	 * and the task status is "20".
	 */
	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		TaskInstance task = checkParam.getTask();
		if (!checkParam.getExecution().isSuspended()
				&& "assignWorkitem".equals(task.getFdActivityType())
				&& "20".equals(task.getFdStatus())) {
			return true;
		}
		return false;
	}

}
