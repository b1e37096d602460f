/*
 * Implements the add-signer operation on a manual task: the chosen handler ids are checked,
 * resolved to org elements, and turned into new workitems whose placement depends on the node's
 * process type. execute first stores notify settings and a temporary org record for the current
 * user. It then builds the workitems and expecter logs, tags each new workitem with instance
 * parameters, sets a custom notification key and fires LbpmHandlerAdditionSignEvent. Handler ids
 * are always read from the toOtherHandlerIds parameter, and the same resolution also feeds the
 * opinion text written for the operation.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.engine.task.WorkitemUtils;
import com.selnotix.kmss.sys.lbpm.pvm.builder.TransitionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.builder.VirtualActivityWraper;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecution;
import com.selnotix.kmss.sys.lbpmservice.exception.NotSupportedHandlerException;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmHandlerAdditionSignBehaviour extends
		AbstractManualOperationBehaviour {

	private static final Logger logger = LoggerFactory
			.getLogger(LbpmHandlerAdditionSignBehaviour.class);

	/**
	 * Every run of this operation reports the completed result, whatever the context or
	 * parameters.
	 */
	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
		return ExecuteResult.COMPLETEDESULT;
	}

	/**
	 * 加签校验
	 */
	@Override
	public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam)
			throws OperationCheckFailureExcepiton {

		// Only checks that toOtherHandlerIds is non-empty; whether the ids resolve to org elements
		// is not checked here.
		String handlerIds = getHandlerIdsForAdditionSign(operParam);
		if (StringUtil.isNull(handlerIds)) {
			throw new OperationCheckFailureExcepiton("\u6ca1\u6709\u6307\u5b9a\u52a0\u7b7e\u7684\u4eba\u5458");
		}

	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context, OperationParameters parameters)
			throws Exception {

		// 处理流程参数
		this.doThingsForAdditionSign(context, parameters);

		// Workitems built here may already have been executed by the parent execution, or taken as
		// a transition, before setProcessParamters tags them below.
		List<LbpmWorkitem> additionItems = buildAdditionItems(context, parameters);

		setProcessParamters(context, parameters, additionItems);

		// Stored in the run's temporary parameters, next to the notify values written by
		// doThingsForAdditionSign.
		context.getExecuteParameters().getTempParameters()
				.put("customNotifyKey","sys-lbpmservice:lbpmProcess.handler.additionSign.notify.handler");

		// Fired only after the workitems are built and tagged, and carries the raw operation
		// parameters.
		context.fire(new LbpmHandlerAdditionSignEvent(parameters));

		return this.getExecuteResult(context, parameters);
	}

	/**
	 * 加签前处理参数
	 */
	private void doThingsForAdditionSign(TaskExecutionContext context, OperationParameters parameters) {

		// The raw parameter string is parsed once and shared by both notify helpers.
		JSONObject paramObj = JSONObject.fromObject(parameters.getParameter());
		this.putNotifyForFollowIntoTemp(context, paramObj);
		this.putNotifyTypeIntoTemp(context, paramObj);

		// 增加节点处理人跳过的临时组织数据
		LbpmTempOrg tempOrg = new LbpmTempOrg();
		// The record ties the current user to this process and node definition with type
		// preNodeHandlersForSkip, and is saved at once through the access manager.
		tempOrg.setFdProcessId(context.getProcessInstance().getFdId());
		tempOrg.setFdOrg(UserUtil.getUser());
		tempOrg.setFdOrgType("preNodeHandlersForSkip");
		tempOrg.setFdTaskId(context.getNodeDefinition().getId());
		context.getAccessManager().save(tempOrg);
	}

	private void setProcessParamters(TaskExecutionContext context, OperationParameters parameters,
			List<LbpmWorkitem> additionItems) {
		// Persistent instance parameters record that each item is an addition-sign item and which
		// task it came from, while the tempData flags live only on the in-memory object. The
		// current user is appended as additionSignerId once per item, so N items give N appends.
		for (LbpmWorkitem workitem : additionItems) {
			context.getProcessParameters().setInstanceParamValue(workitem, "isAdditionSignWorkitem", "true");
			context.getProcessParameters().setInstanceParamValue(workitem, "additionSignSourceWorkitemId",
					context.getTask().getFdId());
			workitem.getTempData().put("haveExpecterLog", true);
			workitem.getTempData().put("isAdditionSignWorkitem", true);
			context.getServiceManager().getOrgTemporaryStore().appendTempOrgElement(UserUtil.getUser(),"additionSignerId", workitem);
			context.getProcessParameters().setInstanceParamValue(workitem, "srcOprName",
					getOperationName(parameters));
		}
}

	/**
	 * Creates one workitem per resolved handler, with three layouts chosen by
	 * node.getProcessType(); any other value logs at debug level and returns an empty list.
	 */
	@SuppressWarnings("unchecked")
	private List<LbpmWorkitem> buildAdditionItems(TaskExecutionContext context, OperationParameters parameters)
			throws Exception {
		List<LbpmWorkitem> additionItems = new LinkedList<LbpmWorkitem>();
		AbstractManualNode node = (AbstractManualNode) context.getNodeDefinition();
		// Process type 0 inserts the new items right after the current task's log and pushes later
		// logs down. Example: current log index 3 and two handlers give new items at 4 and 5, and
		// a later log at 4 becomes 6.
		if (node.getProcessType() == 0) {
			List<LbpmExpecterLog> curNodeLog = context.getServiceManager().getLbpmExpecterLogAccessService()
					.findLogByNodeFactId(context.getProcessInstance().getFdId(),
							context.getNodeInstance().getFdFactNodeId());
			int targrtIndex = -1;
			int addSignSize = 0;
			for (LbpmExpecterLog log : curNodeLog) {
				// Logs with handler type "2" are neither matched nor shifted; other logs seen
				// before the match are not shifted either, since targrtIndex is still -1.
				if ("2".equals(log.getFdHandlerType())) {
					continue;
				}
				if (log.getFdTaskId().equals(context.getTask().getFdId())) {
					List<SysOrgElement> addSignElements = getHandlerForAdditionSign(context, parameters);
					targrtIndex = log.getFdIndex();
					int index = targrtIndex;
					for (SysOrgElement handler : addSignElements) {
						index++;
						additionItems.add(recordWorkitem(context, handler, index, false));
						addSignSize++;
					}
				} else if (targrtIndex >= 0 && log.getFdIndex() > targrtIndex) {
					// 当前任务之后的日志顺延加签人数
					log.setFdIndex(log.getFdIndex() + addSignSize);
				}
			}
			return additionItems;
		}

		// Types 1 and 2 look up the current task's log by process id, task id and activity type;
		// only its index is used, and every new item gets that same index.
		Map<String ,Object> paramMap = new HashMap<>();
		paramMap.put("processId",context.getProcessInstance().getFdId());
		paramMap.put("taskId",context.getTask().getFdId());
		paramMap.put("taskType",context.getTask().getFdActivityType());
		//获取当前执行的配置日志，索引号用
		LbpmExpecterLog curLog = (LbpmExpecterLog)context.getAccessManager().findFirst("LbpmExpecterLog.findByTaskInstance", paramMap);

		List<SysOrgElement> addSignElements = getHandlerForAdditionSign(context, parameters);
		// Type 1: the first handler gets a recorded active workitem and the execution moves onto a
		// virtual activity wrapping it, while the other handlers are activated and executed by the
		// parent execution.
		if (1 == node.getProcessType()) {
			for (int i = 0; i < addSignElements.size(); i++) {
				if(i ==  0){
					additionItems.add(recordWorkitem(context, addSignElements.get(i), curLog.getFdIndex(), true));
				}else {
					additionItems.add(activeWorkitem(context, addSignElements.get(i), curLog.getFdIndex()));
				}
			}
			// additionItems.get(0) is the item the loop adds for i == 0.
			VirtualActivityWraper wraper = new VirtualActivityWraper(context.getExecution(), additionItems.get(0));
			context.take(new TransitionWraper(context.getExecution().getRelatedActivity(), wraper));
			return additionItems;
		}
		// Type 2: every handler's workitem is activated and executed by the parent execution.
		if (2 == node.getProcessType()) {
			for (SysOrgElement handler : addSignElements) {
				additionItems.add(activeWorkitem(context, handler, curLog.getFdIndex()));
			}
			return additionItems;
		}
		logger.debug("Incompatible ProcessType");
		return additionItems;
	}

	/**
	 * Records an active expecter log, then hands the workitem to the parent TaskExecution; unlike
	 * recordWorkitem it does not call update on the access manager.
	 */
	private LbpmWorkitem activeWorkitem(TaskExecutionContext context, SysOrgElement handler, int index) throws Exception {
		LbpmWorkitem workitem = takeWorkitem(context, handler);
		if (workitem != null) {
			saveExpecterLog(context, workitem, index, true);
			TaskExecution parentExecution = (TaskExecution) context.getExecution().getFdParent();
			parentExecution.execute(workitem);
		}
		return workitem;
	}

	/**
	 * Logs the workitem, sets its status from the active flag and persists it with update, without
	 * executing it.
	 */
	private LbpmWorkitem recordWorkitem(TaskExecutionContext context, SysOrgElement handler, int index,
			Boolean active) throws Exception {
		LbpmWorkitem workitem = takeWorkitem(context, handler);
		if (workitem != null) {
			// 记录配置日志
			saveExpecterLog(context, workitem, index, active);
			//非激活时状态设为"40"，激活时设为"20"
			workitem.setFdStatus("40");
			if(active){
				workitem.setFdStatus("20");
			}
			context.getAccessManager().update(workitem);
		}
		return workitem;
	}

	/**
	 * 为加签人员创建任务，只支持个人和岗位
	 */
	protected LbpmWorkitem takeWorkitem(TaskExecutionContext context, SysOrgElement handler) throws Exception {
		// Any other org type throws NotSupportedHandlerException, naming the node as
		// factNodeId.factNodeName together with the handler's name.
		if ((handler.getFdOrgType().intValue() == 8)
				|| (handler.getFdOrgType().intValue() == 4)) {
			// The new item copies the activity type of the workitem currently being handled.
			return getWorkitem(context, handler, context.getWorkitem().getFdActivityType());
		}
		throw new NotSupportedHandlerException(context,
				new StringBuilder(String.valueOf(context.getNodeInstance().getFdFactNodeId())).append(".")
						.append(context.getNodeInstance().getFdFactNodeName()).toString(),
				handler.getFdName());
	}

	/**
	 * Every item starts with status "20"; recordWorkitem may overwrite it.
	 */
	protected LbpmWorkitem getWorkitem(TaskExecutionContext context, SysOrgElement handler, String activityType) {
		LbpmWorkitem workitem = WorkitemUtils.newWorkitem(context, activityType);
		workitem.setFdExpecter(handler);
		workitem.setFdStatus("20");
		return workitem;
	}

	/**
	 * 保存节点执行日志
	 */
	protected void saveExpecterLog(TaskExecutionContext context, LbpmWorkitem workitem, Integer index, Boolean active) {
		SysOrgElement expecter = workitem.getFdExpecter();
		ExpecterLogContext logContext = null;
		// Callers in this class always pass both values, so they use the indexed constructor; the
		// plain form applies only when either value is null.
		if (index != null && active != null) {
			logContext = new ExpecterLogContext(workitem, expecter, ExpecterLogContext.HandlerType.expecter, index, active);
		} else {
			logContext = new ExpecterLogContext(workitem, expecter, ExpecterLogContext.HandlerType.expecter);
		}
		context.getServiceManager().getLbpmExpecterLogAccessService().recordExpecter(logContext);
		workitem.getTempData().put("haveExpecterLog", true);
	}

	private List<SysOrgElement> getHandlerForAdditionSign(TaskExecutionContext context,
			OperationParameters parameters) {
		return context.getServiceManager().getOrgResolverService()
				.getOrgs(getHandlerIdsForAdditionSign(parameters));
	}

	/**
	 * Validation, resolution and opinion text all read the same toOtherHandlerIds value through
	 * this method.
	 */
	private String getHandlerIdsForAdditionSign(OperationParameters parameters) {
		return getParamStringValue(parameters.getParameter(), "toOtherHandlerIds");
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context, OperationParameters parameters) {
		// A pattern with {0} and {1} placeholders, followed by two resource keys joined by ';'.
		return new StringBuilder(
				"{0}-{1}%%sys-lbpmservice-operation-handler:lbpmProcess.processor.identity.process;")
						.append("sys-lbpmservice-operation-handler:lbpmOperations.fdOperType.processor.additionSign")
						.toString();
	}

	/**
	 * 加签的意见操作信息
	 */
	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context, OperationParameters parameters) {
		// With language support, the opinion stores ids as JSON to be resolved later; otherwise
		// display names are joined directly.
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfoForOpinion4Lang(context, parameters);
		} else {
			List<SysOrgElement> addSignElements = getHandlerForAdditionSign(context, parameters);
			StringBuffer names = new StringBuffer();
			for (SysOrgElement element : addSignElements) {
				names.append(";").append(element.getFdName());
			}
			// Each name is appended with a leading ';', and substring(1) drops the first one:
			// handlers A and B give "A;B", and no handlers give an empty string.
			String nameStr = names.length() > 0 ? names.substring(1) : "";
			String operationName = getOperationName(parameters);
			// A named operation gives e.g. Forward: "A;B"; otherwise a resource key, then %%, then
			// the names.
			if (StringUtil.isNotNull(operationName)) {
				return operationName + ": \"" + nameStr + "\"";
			} else {
				return new StringBuilder("sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.additionSign%%")
						.append(nameStr).toString();
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context, OperationParameters parameters) {
		JSONObject json = new JSONObject();
		json.accumulate("type", "org");
		List<SysOrgElement> addSignElements = getHandlerForAdditionSign(context, parameters);
		StringBuilder toOtherHandlerIds = new StringBuilder();
		for (SysOrgElement org : addSignElements) {
			// The length cap is checked before appending, so the id string can pass 1500
			// characters by one id; once it does, ext "..." is added and the remaining ids are
			// dropped.
			if (toOtherHandlerIds.length() > 1500) {
				json.accumulate("ext", "...");
				break;
			}
			if (toOtherHandlerIds.length() > 0) {
				toOtherHandlerIds.append(";");
			}
			toOtherHandlerIds.append(org.getFdId());
		}
		json.accumulate("value", toOtherHandlerIds.toString());
		// 操作信息
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());
		opr.accumulate("def", getOperationName(parameters));
		// With an operation name, the operation JSON and the org JSON are joined by ##; without
		// one, only the org JSON follows the key.
		if (StringUtil.isNotNull(getOperationName(parameters))) {
			return new StringBuilder(
					"sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.additionSign4lang%%")
							.append(opr.toString()).append("##").append(json.toString()).toString();
		}else {
			return new StringBuilder(
					"sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.additionSign%%")
							.append(json.toString()).toString();
		}
	}
}
