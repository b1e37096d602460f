/*
 * Implements the commission (transfer) operation on a manual node. The current pending notice is
 * cleared, and a new workitem is created for the handler named in the toOtherHandlerIds parameter.
 * Instance parameters on that new workitem record its source and which handlers the node
 * definition originally and currently names. When returnToCommissionedPerson is true, the node's
 * runtime handler definitions are rewritten or extended so the new handler takes the place of the
 * old one. The new workitem is then entered through a virtual activity and transition, and a
 * LbpmHandlerCommissionEvent is fired. checkData rejects a missing target handler; the audit-note
 * methods make the target handler and notice recipients readers of the opinion.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.engine.task.WorkitemUtils;
import com.selnotix.kmss.sys.lbpm.pvm.builder.TransitionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.builder.VirtualActivityWraper;
import com.selnotix.kmss.sys.lbpmservice.node.communicate.CommunicateAuditNoteToken;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

/**
 * 转办操作行为
 * 
 */
public class LbpmHandlerCommissionBehaviour extends
		AbstractManualOperationBehaviour {

	/**
	 * Ignores its arguments and returns COMPLETEDESULT; execute takes its return value from here,
	 * so a subclass that overrides it changes what execute reports.
	 */
	@SuppressWarnings("unchecked")
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters operParam) {
		return ExecuteResult.COMPLETEDESULT;
	}

	/**
	 * The commission workitem is created first because every later write (instance parameters,
	 * expecter log, temp org store) is keyed on it, and all of them happen before context.take
	 * enters that workitem.
	 */
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters operParam) throws Exception {
		// 去掉上一步的通知信息
		context.getServiceManager().getNotifyService()
				.setTodoDone(context.getMainModel(), context.getWorkitem());
		// 生产转办人的节点
		LbpmWorkitem commission = createCommissionItem(context, operParam);
		// These instance parameters belong to the new workitem; commissionSourceWorkitemId holds
		// the current task's id, linking the new workitem to the one it came from.
		context.getProcessParameters().setInstanceParamValue(commission,
				"isCommissionWorkitem", "true");
		context.getProcessParameters().setInstanceParamValue(commission,
				"commissionSourceWorkitemId",
				context.getTask().getFdId());
		context.getProcessParameters().setInstanceParamValue(commission,
				"srcOprName", getOperationName(operParam));
		// 产生转办人的处理人记录日志
		context.getServiceManager().getLbpmExpecterLogAccessService()
				.recordExpecter(getExpecterLogContext(context, commission));
		// haveExpecterLog marks that the expecter log was written just above; the Boolean
		// isCommissionWorkitem temp flag is what LbpmHandlerCommissionWorkitemEnterListener reads
		// from the entered workitem.
		commission.getTempData().put("haveExpecterLog", true);
		commission.getTempData().put(
				"isCommissionWorkitem", true);
		// Registers the new workitem under the commissionerId key against the current user in the
		// temporary org store.
		context.getServiceManager().getOrgTemporaryStore()
				.appendTempOrgElement(UserUtil.getUser(),
						"commissionerId", commission);
		// The parameter string is parsed once and reused for the follow-notify data and the return
		// flag; a null returnToCommissionedPerson is treated like false below.
		JSONObject paramObj = JSONObject.fromObject(operParam.getParameter());
		putNotifyForFollowIntoTemp(context, paramObj);
		// 设置转办后是否返回转办人
		Boolean returnToCommissionedPerson = getParamValue(paramObj,
				"returnToCommissionedPerson", Boolean.class);
		// Both locals start as the current expecter's id and are replaced by values already stored
		// on the current workitem, so values set by an earlier commission are carried forward
		// along a chain of commissions.
		String preDefineHandler = context.getWorkitem().getFdExpecter()
				.getFdId();
		String curDefineHandler = context.getWorkitem().getFdExpecter()
				.getFdId();
		if (StringUtil.isNull(context.getProcessParameters()
				.getInstanceParamValue(context.getWorkitem(),
						"preDefineHandler"))) {
			context.getProcessParameters().setInstanceParamValue(commission,
					"preDefineHandler", preDefineHandler);
		} else {
			preDefineHandler = context.getProcessParameters()
					.getInstanceParamValue(context.getWorkitem(),
							"preDefineHandler");
			context.getProcessParameters().setInstanceParamValue(commission,
					"preDefineHandler", preDefineHandler);
		}
		// After this branch, curDefineHandler is the id used as sourceId when looking up the
		// runtime handler definition below.
		if (StringUtil.isNull(context.getProcessParameters()
				.getInstanceParamValue(context.getWorkitem(),
						"curDefineHandler"))) {
			context.getProcessParameters().setInstanceParamValue(commission,
					"curDefineHandler", curDefineHandler);
		} else {
			curDefineHandler = context.getProcessParameters()
					.getInstanceParamValue(context.getWorkitem(),
							"curDefineHandler");
			context.getProcessParameters().setInstanceParamValue(commission,
					"curDefineHandler", curDefineHandler);
		}
		// Only here are runtime handler definitions changed, in one of three ways. A row whose
		// handler equals curDefineHandler is repointed. Otherwise, on an org node, role-type rows
		// that contain curDefineHandler are replaced. On a formula node, a new row is saved
		// instead.
		if (returnToCommissionedPerson != null && returnToCommissionedPerson == true) {
			context.getProcessParameters().setInstanceParamValue(commission,
					"returnToCommissionedPerson",
					returnToCommissionedPerson.toString());

			// 将运行时节点处理人定义中的原处理人替换为被转办人
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("processInstanceId", context.getProcessInstance()
					.getFdId());
			params.put("nodeFactId", context.getNodeInstance()
					.getFdFactNodeId());
			params.put("attributeName", "handlerIds");
			params.put("sourceId", curDefineHandler);
			// findFirst takes the first handlerIds row for this process and fact node whose
			// handler is curDefineHandler; null means the handler is not stored directly.
			LbpmRtNodeHandlersDefine define = (LbpmRtNodeHandlersDefine) context
					.getAccessManager()
					.findFirst(
							"LbpmRtNodeHandlersDefine.findByProcessIdAndNodeIdAndAttributeAndHandler",
							params);
			if (define != null) {
				define.setFdHandler(commission.getFdExpecter());
				// preDefineHandler is reset only when curDefineHandler is the current workitem's
				// own expecter. Example: A commissions to B, so cur=A equals expecter A, giving
				// pre=A and cur=B. Later B commissions to C: B's workitem holds cur=B with
				// expecter B, giving pre=B and cur=C.
				if(curDefineHandler.equals(context.getWorkitem().getFdExpecter().getFdId())){
					context.getProcessParameters().setInstanceParamValue(commission, "preDefineHandler",curDefineHandler);
				}
				context.getProcessParameters().setInstanceParamValue(commission, "curDefineHandler",commission.getFdExpecter().getFdId());
			} else {
				AbstractManualNode node = (AbstractManualNode) context
						.getNodeDefinition();
				// On an org node no row names the handler directly, so every handlerIds row for
				// this node is loaded and role-type entries are searched for it.
				if (node.getHandlerSelectType().equals("org")) {
					params = new HashMap<String, Object>();
					params.put("processInstanceId", context
							.getProcessInstance().getFdId());
					params.put("nodeFactId", context.getNodeInstance()
							.getFdFactNodeId());
					params.put("attributeName", "handlerIds");
					List<LbpmRtNodeHandlersDefine> defines = context
							.getAccessManager()
							.find("LbpmRtNodeHandlersDefine.findByProcessIdAndNodeIdAndAttribute",
									params);
					for (LbpmRtNodeHandlersDefine d : defines) {
						// Only rows whose handler org type is 32 are expanded, via parseSysOrgRole
						// with the process identity. When curDefineHandler is among the results,
						// that whole row is replaced by the new expecter and updated. The inner
						// loop then stops, but later rows are still checked.
						if (d.getFdHandler().getFdOrgType().intValue() == 32) {
							List<SysOrgElement> elements = context
									.getServiceManager()
									.getOrgParseService()
									.parseSysOrgRole(
											d.getFdHandler(),
											context.getProcessInstance()
													.getFdIdentity());
							for (SysOrgElement element : elements) {
								if (element.getFdId()
										.equals(curDefineHandler)) {
									d.setFdHandler(commission.getFdExpecter());
									context.getAccessManager().update(d);
									if(curDefineHandler.equals(context.getWorkitem().getFdExpecter().getFdId())){
										context.getProcessParameters().setInstanceParamValue(commission, "preDefineHandler",curDefineHandler);
									}
									context.getProcessParameters().setInstanceParamValue(commission, "curDefineHandler",commission.getFdExpecter().getFdId());
									break;
								}
							}
						}
					}
				}
				// On a formula node, the lookup found no stored row, so a new handlerIds row at
				// index 0 is saved for this fact node with the new expecter as handler.
				if (node.getHandlerSelectType().equals("formula")) {
					LbpmRtNodeHandlersDefine handler = new LbpmRtNodeHandlersDefine();
					handler.setFdAttribute("handlerIds");
					handler.setFdFactId(context.getNodeInstance()
							.getFdFactNodeId());
					handler.setFdHandler(commission.getFdExpecter());
					handler.setFdIndex(0);
					handler.setFdProcess(context.getProcessInstance());
					context.getAccessManager().save(handler);
					if(curDefineHandler.equals(context.getWorkitem().getFdExpecter().getFdId())){
						context.getProcessParameters().setInstanceParamValue(commission, "preDefineHandler",curDefineHandler);
					}
					context.getProcessParameters().setInstanceParamValue(commission, "curDefineHandler",commission.getFdExpecter().getFdId());
				}
			}
		}
		// customNotifyKey carries the resource key for the notification text used on this step.
		context.getExecuteParameters().getTempParameters().put(
				"customNotifyKey",
				"sys-lbpmservice:lbpmProcess.handler.commission.notify.handler");
		// 创建虚拟Activity
		VirtualActivityWraper wraper = new VirtualActivityWraper(context
				.getExecution(), commission);
		// 将任务从虚拟变为真实
		context.take(new TransitionWraper(context
				.getExecution().getRelatedActivity(), wraper));
		context.fire(new LbpmHandlerCommissionEvent(operParam));
		return getExecuteResult(context, operParam);
	}

	/**
	 * Delegates to CommunicateAuditNoteToken; a non-null token becomes the note's private group in
	 * adjustAuditNoteContext.
	 */
	private String checkAndMarkHiddenAuditNote(TaskExecutionContext context,
			OperationParameters operParam, JSONObject param) {
		return CommunicateAuditNoteToken.createHiddenAuditNoteToken(context, operParam,
				param);
	}

	/**
	 * Builds the opinion with the current user as handler. adjustAuditNoteContext runs before
	 * notice handlers are added, and both write into the same readers set, so readers from both
	 * steps are kept.
	 */
	@Override
	protected void saveAuditNote(TaskExecutionContext context,
			OperationParameters operParam) {
		AuditNoteContext noteContext = new AuditNoteContext(context,
				operationType.getType(),
				getActionNameForOpinion(context, operParam),
				getActionInfoForOpinion(context, operParam),
				getAuditNote(context, operParam.getParameterJson()));
		noteContext.setOperationParameter(operParam.getParameterJson());
		noteContext.setHandler(UserUtil.getUser());
		adjustAuditNoteContext(context, operParam, noteContext);
		// 私有意见设置
		String privateOpinionIds = getParamStringValue(operParam,
				"privateOpinionIds");
		// Private opinion ids are applied only when present and non-empty.
		if (StringUtil.isNotNull(privateOpinionIds)) {
			noteContext.setPrivateOpinionIds(privateOpinionIds);
		}

		// 将通知人员加入意见的可阅读者
		String noticeHandlerIds = getParamStringValue(operParam,
				"noticeHandlerIds");
		if (StringUtil.isNotNull(noticeHandlerIds)) {
			Set<SysOrgElement> readers = noteContext.getReaders();
			// noticeHandlerIds is split on ";"; empty entries and ids with no SysOrgElement are
			// skipped, so "a;;b" looks up only a and b.
			String[] noticeHandlerIdArr = noticeHandlerIds.split(";");
			for (String noticeHandlerId : noticeHandlerIdArr) {
				if (StringUtil.isNotNull(noticeHandlerId)) {
					SysOrgElement sysOrgElement = context
							.getAccessManager().get(SysOrgElement.class,
									noticeHandlerId);
					if (sysOrgElement != null) {
						readers.add(sysOrgElement);
					}
				}
			}
			noteContext.setReaders(readers);
		}

		context.getServiceManager().getLbpmAuditNoteAccessService().add(
				noteContext);
	}

	/**
	 * Adds every org resolved from toOtherHandlerIds as a reader, so the transfer target can read
	 * the opinion; the private group is set only when a hidden-note token is returned.
	 */
	@Override
	protected void adjustAuditNoteContext(TaskExecutionContext context,
			OperationParameters operParam, AuditNoteContext noteContext) {
		JSONObject param = JSONObject.fromObject(operParam.getParameter());
		String token = checkAndMarkHiddenAuditNote(context, operParam, param);
		if (token != null) {
			noteContext.setPrivateGroup(token);
		}

		List<SysOrgElement> orgList = getCommissionHandlers(operParam);
		noteContext.getReaders().addAll(orgList);
	}

	/**
	 * Resolves through this behaviour's processServiceManager with getOrgs, while
	 * getHandlerForCommission uses the context's service manager and getOrg.
	 */
	private List<SysOrgElement> getCommissionHandlers(
			OperationParameters operParam) {
		return this.processServiceManager.getOrgResolverService().getOrgs(
				getParamStringValue(operParam,
						"toOtherHandlerIds"));
	}

	/**
	 * The new workitem belongs to the same process and node instance as the current one, copies
	 * its activity type and parent, takes the resolved target as expecter, and gets status "20".
	 */
	@SuppressWarnings("unchecked")
	private LbpmWorkitem createCommissionItem(TaskExecutionContext context,
			OperationParameters operParam) {
		LbpmWorkitem workItem = context.getWorkitem();
		LbpmWorkitem commission = WorkitemUtils.newWorkitem(context
				.getProcessInstance(), context.getNodeInstance());
		commission.setFdExpecter(getHandlerForCommission(context, operParam));
		commission.setFdActivityType(workItem.getFdActivityType());
		commission.setFdParent(workItem.getFdParent());
		commission.setFdStatus("20");
		return commission;
	}

	/**
	 * For process type 0, the new handler's log reuses the index of the current task's expecter
	 * log entry with handlerType "1". When that entry or its index is missing, or for other
	 * process types, a context without an index is returned.
	 */
	@SuppressWarnings("unchecked")
	private ExpecterLogContext getExpecterLogContext(
			TaskExecutionContext context, LbpmWorkitem commission) {
		AbstractManualNode node = (AbstractManualNode) context
				.getNodeDefinition();
		if (node.getProcessType() == 0) {
			// 沿用当前任务处理人记录的顺序号
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("processId", context.getProcessInstance().getFdId());
			params.put("taskId", context.getTask().getFdId());
			params
					.put("handlerType",
							"1");
			LbpmExpecterLog expecterLog = (LbpmExpecterLog) context
					.getAccessManager()
					.findFirst(
							"LbpmExpecterLog.findByProcessIdAndtaskIdAndExpecter",
							params);
			if (expecterLog != null && expecterLog.getFdIndex() != null) {
				return new ExpecterLogContext(commission, commission
						.getFdExpecter(),
						ExpecterLogContext.HandlerType.expecter, expecterLog
								.getFdIndex(), true);
			}
		}
		return new ExpecterLogContext(commission, commission.getFdExpecter(),
				ExpecterLogContext.HandlerType.expecter);
	}

	/**
	 * The check fails when toOtherHandlerIds is absent or empty; no handler resolution happens
	 * here.
	 */
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam)
			throws OperationCheckFailureExcepiton {
		if (StringUtil.isNull(getHandlerIdForCommission(operParam))) {
			throw new OperationCheckFailureExcepiton("没有指定转办的人员");
		}
	}

	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters operParam) {
		return "{0}-{1}%%sys-lbpmservice-operation-handler:lbpmProcess.processor.identity.process;sys-lbpmservice-operation-handler:lbpmOperations.fdOperType.processor.commission";
	}

	/**
	 * With language support on, the structured form is returned. Otherwise the text is the
	 * operation name plus the quoted handler name (for example, Forward: "Ops"), or, with no
	 * operation name, a resource key, %% and the handler name.
	 */
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters operParam) {
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return this.getActionInfoForOpinion4Lang(context, operParam);
		}
		String commissionHandler = getHandlerNameForCommission(context,
				operParam);
		String operationName = this.getOperationName(operParam);
		if (StringUtil.isNotNull(operationName)) {
			return operationName + ": \"" + commissionHandler + "\"";
		} else {
			return new StringBuilder("sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.commission%%")
				.append(commissionHandler).toString();
		}
	}
	
	/**
	 * json identifies the target org by id, and opr carries the operation type and display name.
	 * With a name, the result is the commission4lang key, %%, opr, ## and json; without one, it is
	 * the commission key, %% and json.
	 */
	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context,
			OperationParameters operParam) {
		JSONObject json = new JSONObject();
		json.accumulate("type", "org");
		json.accumulate("value", this.getHandlerForCommission(context, operParam).getFdId());
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", operParam.getOperationType());
		opr.accumulate("def", this.getOperationName(operParam));
		if(StringUtil.isNotNull(this.getOperationName(operParam))) {
			return new StringBuilder("sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.commission4lang%%").append(opr.toString())
				.append("##")
				.append(json.toString())
				.toString();
		}
		return new StringBuilder("sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.commission%%").append(json.toString())
				.toString();
	}

	/**
	 * The raw toOtherHandlerIds value is shared by checkData, single-org resolution, name lookup
	 * (as a one-element list) and reader resolution via getOrgs.
	 */
	private String getHandlerIdForCommission(OperationParameters operParam) {
		return getParamStringValue(operParam.getParameter(),
				"toOtherHandlerIds");
	}

	private SysOrgElement getHandlerForCommission(TaskExecutionContext context,
			OperationParameters operParam) {
		return context.getServiceManager().getOrgResolverService().getOrg(
				getHandlerIdForCommission(operParam));
	}

	private String getHandlerNameForCommission(TaskExecutionContext context,
			OperationParameters operParam) {
		List<String> list = new ArrayList<String>();
		list.add(getHandlerIdForCommission(operParam));
		return context.getServiceManager().getOrgResolverService().getOrgName(
				list);
	}
}
