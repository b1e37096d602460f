/*
 * Performs a back (return) on a node whose handlers work one after another. It first abandons the
 * node's single active top-level workitem. It may then re-queue a waiting workitem for that
 * workitem's holder, and it creates an executed active workitem for the person being returned to,
 * each with an expecter-log entry near the abandoned item's log position. Flags stored as instance
 * parameters on the abandoned workitem (commission, addition sign, their source ids and handlers)
 * choose which branches run. The operator finishes by firing a history-back event and returning an
 * empty result.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessParameter;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class SerialBackOperator extends BackOperator {
	protected static final Logger logger = LoggerFactory
			.getLogger(SerialBackOperator.class);

	/**
	 * Id of the history workitem being returned to. It serves as the target for the finish-date
	 * update, the expecter lookup, matching addition-sign sources, and the audit-note query.
	 */
	private String preHistoryTaskId;

	public SerialBackOperator(String preHistoryTaskId) {
		this.preHistoryTaskId = preHistoryTaskId;
	}

	@Override
	public ExecuteResult getExecuteResult(
			TaskExecutionContext taskExecutionContext,
			OperationParameters operationParams) {
		// execute returns through this method, so a subclass overriding it changes what execute
		// returns.
		return ExecuteResult.EMPTYRESULT;
	}

	@Override
	public ExecuteResult execute(TaskExecutionContext taskExecutionContext,
			OperationParameters operationParams) throws Exception {
		// 退回时，更新历史工作项
		updateHistoryTaskfinishDate(taskExecutionContext, preHistoryTaskId);

		sendNotify(taskExecutionContext);

		// getNodeActiveWorkitem fails unless exactly one top-level active workitem exists.
		// insertPoint is its lowest active log index, or -1 if it has none.
		LbpmWorkitem workitem = getNodeActiveWorkitem(taskExecutionContext);
		int insertPoint = getNodeActiveWorkitemIndex(workitem);

		String isCommissionWorkitem = null;
		String isAdditionSignWorkitem = null;
		String taskId = "";
		String srcOprName = "";

		// 默认不修改任务处理人，后面有判断赋值
		String returnToCommissionedPerson = null;
		String preDefineHandler = null;
		String curDefineHandler = null;

		// These flags are read before the workitem is abandoned below, and all later branching
		// uses these captured values.
		isCommissionWorkitem = taskExecutionContext.getProcessParameters()
				.getInstanceParamValue(workitem, "isCommissionWorkitem");
		isAdditionSignWorkitem = taskExecutionContext.getProcessParameters()
				.getInstanceParamValue(workitem, "isAdditionSignWorkitem");

		// taskId is the workitem that created the addition sign; when it equals preHistoryTaskId,
		// the return goes back to the person who added the sign.
		if ("true".equals(isAdditionSignWorkitem)) {// 加签任务
			// 加签任务被选中退回的情况,直接获取加签任务退回节点并直接退回
			taskId = taskExecutionContext.getProcessParameters()
					.getInstanceParamValue(workitem,
							"additionSignSourceWorkitemId");
			srcOprName = taskExecutionContext.getProcessParameters()
					.getInstanceParamValue(workitem, "srcOprName");
			// 如果是一串加签情况,则由前置逻辑直接处理;否则继续执行该类型退回的代码
		}

		// For non-commission workitems these three stay null, so neither handler branch near the
		// end runs.
		if ("true".equals(isCommissionWorkitem)) { // 委托任务
			returnToCommissionedPerson = taskExecutionContext
					.getProcessParameters().getInstanceParamValue(workitem,
							"returnToCommissionedPerson");
			preDefineHandler = taskExecutionContext.getProcessParameters()
					.getInstanceParamValue(workitem, "preDefineHandler");
			curDefineHandler = taskExecutionContext.getProcessParameters()
					.getInstanceParamValue(workitem, "curDefineHandler");
		}

		taskExecutionContext.abandon(workitem);

		// 委托任务和加签任务如果是普通退回情况(上游节点处理人退回),则刚开始processParameter
		// 应该是null,即getInstanceParamValue = null
		if ("true".equals(isAdditionSignWorkitem)
				&& preHistoryTaskId.equals(taskId)) { // 被选中退回的情况是加签任务
			// Returning to the adder: every other addition-sign workitem created from the same
			// source is executed and then abandoned, so none stays open.
			List<LbpmWorkitem> additionSignWorkitems = abandonAdditionSignWorkitems(
					taskExecutionContext, null);
			for (LbpmWorkitem additionSignWorkitem : additionSignWorkitems) {
				taskExecutionContext.execute(additionSignWorkitem);
				taskExecutionContext.abandon(additionSignWorkitem);
			}
		}

		Object keepAuditNoteObj = taskExecutionContext
				.getExecuteParameters().getTempParameters()
				.get("Back_keepAuditNote");
		// A missing value clears the key, and so does any value that Boolean.parseBoolean does not
		// read as true. For example, "TRUE" keeps the note, while "yes" clears it.
		if (keepAuditNoteObj != null) { // 用来判断审批过的任务，如果是多路径加签，则在执行退回动作时，不清空加签任务的审批过关键字
			boolean keepAuditNote = Boolean
					.parseBoolean(keepAuditNoteObj.toString());
			if (!keepAuditNote) {
				clearAdditionSignAuditKey(taskExecutionContext, preHistoryTaskId);
			}
		} else {
			clearAdditionSignAuditKey(taskExecutionContext, preHistoryTaskId);
		}

		// 如果不是委托任务,则再创建新的当前处理人的工作项
		if (!"true".equals(isCommissionWorkitem)
				&& !("true".equals(isAdditionSignWorkitem) && preHistoryTaskId
						.equals(taskId))) {
			// Unless the workitem was a commission or the return goes to the adder, the abandoned
			// holder is re-queued as a waiting workitem at insertPoint.
			LbpmWorkitem newWorkitem = createSerialWorkitems(
					taskExecutionContext, workitem.getFdExpecter(), insertPoint,
					false);
			// The returned-to task then takes the index just before it; for example, 3 gives a
			// waiting entry at 3 and an active entry at 2, and -1 becomes -2.
			insertPoint = insertPoint - 1;
			taskExecutionContext.getAccessManager().save(newWorkitem);
			// The re-queued workitem keeps the addition-sign marks and source id, so it stays
			// linked to the original adder.
			if ("true".equals(isAdditionSignWorkitem)) {
				taskExecutionContext.getProcessParameters()
						.setInstanceParamValue(newWorkitem, "isAdditionSignWorkitem",
								"true");
				taskExecutionContext.getProcessParameters()
						.setInstanceParamValue(newWorkitem,
								"additionSignSourceWorkitemId", taskId);
				// 避免进入生成审批记录监听器获取批注时无日志而获取抄送人的批注
				newWorkitem.getTempData().put("haveExpecterLog", true);
				// 加签人退回时不存储无日志下拟稿人审批动作与动作涵义的关联关系;仅用于afterHandle中根据该关键字进行审批动作追加
				newWorkitem.getTempData().put("isAdditionSignWorkitem", true);
				// The source history workitem supplies the simulated adder; if it has no handler,
				// the current user is used instead.
				LbpmHistoryWorkitem lbpmHistoryWorkitem = taskExecutionContext
						.getAccessManager().get(LbpmHistoryWorkitem.class, taskId);
				//添加加签人模拟信息
				taskExecutionContext.getServiceManager().getOrgTemporaryStore().appendTempOrgElement(
						lbpmHistoryWorkitem.getFdHandler() == null ? UserUtil.getUser(): lbpmHistoryWorkitem.getFdHandler(),
						"additionSignerId", newWorkitem);
				taskExecutionContext.getProcessParameters().setInstanceParamValue(newWorkitem,
						"srcOprName", srcOprName);
			}
		}

		// Published before the new task is executed, so listeners triggered by that execution can
		// read which history task was returned to.
		taskExecutionContext.getExecuteParameters().putTempParameters(BackInfoListener.PRE_HISTORY_TASKID, preHistoryTaskId);

		// The returned-to person's workitem is created active (status 20) and executed
		// immediately.
		SysOrgElement backToExpecter = getBackToExpecter(taskExecutionContext, preHistoryTaskId);
		LbpmWorkitem newTodoTask = createSerialWorkitems(taskExecutionContext, backToExpecter,
				insertPoint, true);
		taskExecutionContext.execute(newTodoTask);

		// With "true", the runtime handler definition that named the abandoned expecter is rebound
		// to the delegator, and both handler parameters point to the delegator. With "false", the
		// delegate stays the current handler.
		if ("true".equals(returnToCommissionedPerson)) { // 返回委托人的话需要修改任务处理人
			SysOrgElement element = taskExecutionContext.getServiceManager()
					.getOrgParseService().findByPrimaryKey(preDefineHandler);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("processInstanceId", taskExecutionContext
					.getProcessInstance().getFdId());
			params.put("nodeFactId", taskExecutionContext.getNodeInstance()
					.getFdFactNodeId());
			params.put("attributeName", "handlerIds");
			params.put("sourceId", workitem.getFdExpecter().getFdId());
			LbpmRtNodeHandlersDefine define = (LbpmRtNodeHandlersDefine) taskExecutionContext
					.getAccessManager()
					.findFirst(
							"LbpmRtNodeHandlersDefine.findByProcessIdAndNodeIdAndAttributeAndHandler",
							params);
			// If no definition row matches, only the instance parameters below are updated.
			if (define != null) {
				define.setFdHandler(element);
			}
			taskExecutionContext.getProcessParameters().setInstanceParamValue(
					newTodoTask, "curDefineHandler", preDefineHandler);
			taskExecutionContext.getProcessParameters().setInstanceParamValue(
					newTodoTask, "preDefineHandler",
					preDefineHandler);
		} else if ("false".equals(returnToCommissionedPerson)) {
			taskExecutionContext.getProcessParameters().setInstanceParamValue(
					newTodoTask, "curDefineHandler", curDefineHandler);
			taskExecutionContext.getProcessParameters().setInstanceParamValue(
					newTodoTask, "preDefineHandler",
					preDefineHandler);
		}

		// Fired after the new task exists, carrying the history task id returned to.
		taskExecutionContext.fire(new LbpmHistoryHandlerBackEvent(operationParams,
				preHistoryTaskId, null));

		return getExecuteResult(taskExecutionContext, operationParams);
	}

	/**
	 * Only collects the workitems; the caller executes and abandons each one. It loads every
	 * additionSignSourceWorkitemId parameter of the process and keeps those whose value equals
	 * taskId, or preHistoryTaskId when taskId is null or empty. Parameters whose workitem is no
	 * longer in the instance are skipped.
	 */
	private List<LbpmWorkitem> abandonAdditionSignWorkitems(
			TaskExecutionContext context, String taskId) {
		List<LbpmWorkitem> additionSignWorkitems = new ArrayList<LbpmWorkitem>();
		List<String> keys = new ArrayList<String>();
		keys.add("additionSignSourceWorkitemId");

		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("processId", context.getProcessInstance().getFdId());
		paramInfo.put("fdKeys", keys);
		List<LbpmProcessParameter> params = context.getAccessManager().find(
				"LbpmProcessParameter.findByProcessIdAndFdkeys", paramInfo);
		for (LbpmProcessParameter param : params) {
			if ((StringUtil.isNotNull(taskId) ? taskId : preHistoryTaskId)
					.equals(param.getFdValue())) {
				for (LbpmWorkitem workitem : context.getProcessInstance()
						.getFdWorkitems()) {
					if (workitem.getFdId().equals(param.getFdTaskId())) {
						additionSignWorkitems.add(workitem);
						break;
					}
				}
			}
		}

		return additionSignWorkitems;
	}

	/**
	 * Removes the addition-sign action key from the first matching audit note written by the
	 * current user, so that note no longer counts as an addition sign. A null or empty nodeId does
	 * nothing.
	 */
	private void clearAdditionSignAuditKey(
			TaskExecutionContext taskExecutionContext, String nodeId) {
		if (StringUtil.isNotNull(nodeId)) {
			Map<String, String> values = new HashMap<String, String>();
			values.put("processId", taskExecutionContext.getProcessInstance()
					.getFdId());
			values.put("nodeId", nodeId);
			List<LbpmAuditNote> notes = taskExecutionContext.getAccessManager()
					.find("LbpmAuditNote.findByProcessIdAndNodeId", values);
			if (!notes.isEmpty()) {
				for (LbpmAuditNote note : notes) {
					if ("handler_additionSign"
							.equals(note.getFdActionKey())
							&& UserUtil.getUser()
									.getFdId()
									.equals(note.getFdHandler().getFdId())) {
						note.setFdActionKey(null);
						taskExecutionContext.getAccessManager().update(note);
						break;
					}
				}
			}
		}
	}

	/**
	 * Active means status "20" with no parent. A second match trips Assert.isNull and no match
	 * trips Assert.notNull; both throw IllegalArgumentException.
	 */
	private LbpmWorkitem getNodeActiveWorkitem(
			TaskExecutionContext taskExecutionContext) {
		LbpmNode node = taskExecutionContext.getNodeInstance();
		LbpmWorkitem workitem = null;
		for (LbpmWorkitem workitemPO : node.getFdWorkitems()) {
			if (workitemPO.getFdParent() == null
					&& "20".equals(workitemPO
							.getFdStatus())) {
				Assert.isNull(workitem);
				workitem = workitemPO;
			}
		}
		Assert.notNull(workitem);
		return workitem;
	}

	/**
	 * Takes the smallest index among this workitem's active log entries. For example, active
	 * indices 4 and 2 give 2, and no active entry gives -1.
	 */
	private int getNodeActiveWorkitemIndex(LbpmWorkitem workitem) {
		int insertPoint = -1;
		List<LbpmExpecterLog> logs = getLbpmExpecterLogService()
				.findByTaskInstance(workitem);
		for (LbpmExpecterLog fdLog : logs) {
			if (fdLog.getFdIndex() != null && fdLog.getFdIsActive() != null
					&& fdLog.getFdIsActive()
					&& workitem.getFdId().equals(fdLog.getFdTaskId())
					&& (insertPoint == -1 || fdLog.getFdIndex() < insertPoint)) {
				insertPoint = fdLog.getFdIndex();
			}
		}
		return insertPoint;
	}

	/**
	 * The haveExpecterLog mark tells later listeners that a log entry already exists for this
	 * workitem.
	 */
	private LbpmWorkitem createSerialWorkitems(
			TaskExecutionContext taskExecutionContext,
			SysOrgElement expecter, int insertPoint, boolean activeExpecter) {
		String taskType = getWorkitemType(taskExecutionContext);
		LbpmWorkitem newWorkitem = createRepalceWorkitem(taskExecutionContext,
				taskType, expecter);
		createSerialExpecterLog(taskExecutionContext, newWorkitem, insertPoint, activeExpecter);
		newWorkitem.getTempData().put("haveExpecterLog", true);

		return newWorkitem;
	}

	private void createSerialExpecterLog(
			TaskExecutionContext taskExecutionContext, LbpmWorkitem newWorkitem,
			int insertPoint, boolean activeExpecter) {
		// "20" makes the workitem active, the same status getNodeActiveWorkitem looks for; "40"
		// leaves it waiting.
		newWorkitem.setFdStatus(activeExpecter ? "20" : "40");
		ExpecterLogContext logContext = new ExpecterLogContext(newWorkitem, newWorkitem.getFdExpecter(),
				ExpecterLogContext.HandlerType.expecter, insertPoint, activeExpecter);
		taskExecutionContext.getServiceManager()
				.getLbpmExpecterLogAccessService().recordExpecter(logContext);
	}

	/**
	 * The service is looked up by bean name on every call.
	 */
	private ILbpmExpecterLogService getLbpmExpecterLogService() {
		return (ILbpmExpecterLogService) SpringBeanUtil
				.getBean("lbpmExpecterLogService");
	}

}
