/*
 * Implements the operation in which a handler withdraws communicate sub-workitems it had sent out.
 * checkOperationInfo offers it only on an unsuspended task with status "50" that has child
 * communicate workitems, and checkData requires the cancelHandlerIds parameter. execute resolves
 * those ids to workitems, which are cached in the current workitem's temp data so later lookups
 * reuse one query. It then notifies the cancelled people grouped by who communicated with them,
 * may clear audit-note action keys, abandons the workitems, signals their communicate tasks and
 * fires an event. saveAuditNote records the operation's own opinion, readable by the cancelled
 * handlers, and leaves its id in the parameters' temp data, where updatAudutNoteBySetting reads
 * it.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.communicate;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessParameter;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.node.communicate.CommunicateAuditNoteToken;
import com.selnotix.kmss.sys.lbpmservice.node.communicate.CommunicateTask;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

/**
 * 处理人取消沟通
 */
public class LbpmHandlerCancelCommunicateBehaviour extends AbstractManualOperationBehaviour {
	/**
	 * Injected through setAccessManager and used only by haveChildWorkitems; the execution path
	 * uses the context's access manager instead.
	 */
	private AccessManager accessManager;

	/**
	 * Result returned at the end of execute; kept protected so a subclass can return something
	 * other than the empty result.
	 */
	protected ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
		return ExecuteResult.EMPTYRESULT;
	}

	/**
	 * Adjusts visibility of the note built by saveAuditNote: a non-null hidden-note token puts the
	 * note in that private group, and every distinct expecter of a cancelled workitem is added as
	 * a reader, so the withdrawn handlers can still see the note.
	 */
	@Override
	protected void adjustAuditNoteContext(TaskExecutionContext context, OperationParameters parameters,
			AuditNoteContext noteContext) {
		// 设置组
		String communicateToken = CommunicateAuditNoteToken.getHiddenAuditNoteToken(context.getWorkitem(),
				context.getExecuteParameters());
		if (communicateToken != null) {
			noteContext.setPrivateGroup(communicateToken);
		}

		// 有权限查看隐藏意见的人
		List<SysOrgElement> orgList = getCancelCommunicateHandlers(context, parameters);
		noteContext.getReaders().addAll(orgList);
	}

	/**
	 * Rejects the operation when cancelHandlerIds is missing or empty; later steps split that
	 * value on ";" without a null check, so this is their precondition.
	 */
	public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam)
			throws OperationCheckFailureExcepiton {
		if (StringUtil.isNull(this.getCancelWorkitemIds(operParam))) {
			throw new OperationCheckFailureExcepiton("取消沟通人员不能为空");
		}
	}

	/**
	 * 不保留沟通意见时，若取消了一次沟通的全部工作项，则清除对应意见的操作标识
	 * 
	 * @param context
	 * @param parameters
	 * @param cancelWorkitemIds
	 */
	private void updatAudutNoteBySetting(TaskExecutionContext context, OperationParameters parameters,
			String cancelWorkitemIds) {
		// Runs only when the keep-communicate-note setting is exactly "false" and ids were given.
		// Each communicateAuditNoteInfos value of the current workitem is a JSON record of one
		// earlier communication, and it is cleared only when this cancel covers that whole
		// communication. Any exception is printed and swallowed, so a failure here never stops
		// execute.
		try {
			boolean isLog = "false".equals((new LbpmSetting()).getIsKeepCommunicateNote())
					&& StringUtil.isNotNull(cancelWorkitemIds);
			if (isLog) {
				LbpmWorkitem currWorkitem = context.getWorkitem();
				List<String> values = context.getProcessParameters().getInstanceParamValues(currWorkitem,
						"communicateAuditNoteInfos");
				ILbpmAuditNoteService lbpmAuditNoteService = (ILbpmAuditNoteService) SpringBeanUtil
						.getBean("lbpmAuditNoteService");
				for (String value : values) {
					List workitemIds = null;
					net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(value); // 存储元素为json
					// Records with a communicateTaskId find their workitems by scanning every
					// communicateTaskId parameter of the process and keeping the task ids whose
					// value matches; records without one list the workitem ids directly.
					if (json.containsKey("communicateTaskId")) {
						List<String> keys = new ArrayList<String>();
						keys.add("communicateTaskId");
						Map<String, Object> paramInfo = new HashMap<String, Object>();
						paramInfo.put("processId", context.getProcessInstance().getFdId());
						paramInfo.put("fdKeys", keys);
						List<LbpmProcessParameter> params = context.getAccessManager()
								.find("LbpmProcessParameter.findByProcessIdAndFdkeys", paramInfo);
						workitemIds = new ArrayList();
						String communicateTaskId = json.get("communicateTaskId").toString();
						for (LbpmProcessParameter param : params) {
							if (param.getFdValue().equals(communicateTaskId)) {
								workitemIds.add(param.getFdTaskId());
							}
						}
					} else if (json.containsKey("communicateWorkitemIds")) {
						workitemIds = (List<String>) json.get("communicateWorkitemIds");
					}
					// communicateTaskSize defaults to 0, and splitting a non-empty id string gives
					// at least one entry, so a record without a size never matches.
					int size = 0;
					if (json.containsKey("communicateTaskSize")) {
						size = (Integer) json.get("communicateTaskSize");
					}
					if (!(ArrayUtil.isEmpty(workitemIds))) {
						List<String> cancelWorkIds = Arrays.asList(cancelWorkitemIds.split(";"));
						// Both the count and the id lists must agree. Example: a record of size 2
						// with workitems a and b matches "a;b", but "a" alone fails the size check
						// and leaves the record untouched.
						if (cancelWorkIds.size() == size && ArrayUtil.isListSame(workitemIds, cancelWorkIds)) {
							// 清除临时数据及沟通记录中对应的意见
							String tempData = parameters.getTempData();
							if (StringUtil.isNotNull(tempData)) {
								net.sf.json.JSONObject tempJson = net.sf.json.JSONObject.fromObject(tempData);
								Object noteId = tempJson.get("lbpmAuditNoteId");
								if (noteId != null) {
									LbpmAuditNote note = (LbpmAuditNote) lbpmAuditNoteService
											.findByPrimaryKey(noteId.toString());
									if (note != null) {
										note.setFdActionKey(null);
										lbpmAuditNoteService.update(note);
									}
								}
							}
							// Then clears the action key of the note named in the matching record
							// itself; a missing id or note is skipped.
							Object noteId = json.get("lbpmAuditNoteId");
							if (noteId != null) {
								LbpmAuditNote note = (LbpmAuditNote) lbpmAuditNoteService
										.findByPrimaryKey(noteId.toString());
								if (note != null) {
									note.setFdActionKey(null);
									lbpmAuditNoteService.update(note);
								}
							}
							// Removing the record and returning means only the first matching
							// record is handled per cancel.
							context.getProcessParameters().removeInstanceParam(currWorkitem,
									"communicateAuditNoteInfos", value);
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Order matters: the cancel workitems are loaded and cached first, notifications go out before
	 * anything changes, communicate tasks are collected before the workitems are abandoned, and
	 * the event fires last. A missing communicator makes sendCancelNotify throw before any
	 * workitem is abandoned.
	 */
	public ExecuteResult execute(TaskExecutionContext context, OperationParameters parameters) throws Exception {
		// Skipped when the request carries no parameter string.
		if (StringUtil.isNotNull(parameters.getParameter())) {
			JSONObject json = parameters.getParameterJson();
			// 在发送通知前存入临时数据（TaskParam）
			putNotifyOnFinishIntoTemp(context, json);
		}
		List<LbpmWorkitem> workitems = findCancelWorkitems(context, parameters);
		sendCancelNotify(context, workitems);
		updatAudutNoteBySetting(context, parameters, getCancelWorkitemIds(parameters));
		// 取消沟通任务
		List<CommunicateTask> commTasks = getCommTasks(context, workitems);
		for (LbpmWorkitem workitem : workitems) {
			// 直接将沟通工作项作废
			context.abandon(workitem);
		}
		// Each distinct communicate task is signalled once, after the cancelled workitems are
		// abandoned.
		for (CommunicateTask communicateTask : commTasks) {
			context.getExecution().signal(communicateTask);
		}
		// 发布 LbpmHandlerCancelCommunicateEvent
		context.fire(new LbpmHandlerCancelCommunicateEvent(parameters));
		return getExecuteResult(context, parameters);
	}

	/**
	 * 代替super.saveAuditNote
	 * <p>
	 * 不使用handlerIds
	 * 
	 * @param context
	 * @param parameters
	 */
	@Override
	protected void saveAuditNote(TaskExecutionContext context, OperationParameters parameters) {
		// 代替super.saveAuditNote
		AuditNoteContext noteContext = new AuditNoteContext(context, operationType.getType(),
				this.getActionNameForOpinion(context, parameters), this.getActionInfoForOpinion(context, parameters),
				this.getAuditNote(context, parameters.getParameterJson()));
		noteContext.setOperationParameter(parameters.getParameterJson());
		// The note is attributed to the current user, and adjustAuditNoteContext adds the private
		// group and the cancelled handlers before the optional extras below.
		noteContext.setHandler(UserUtil.getUser());
		this.adjustAuditNoteContext(context, parameters, noteContext);

		// 设置私有化options的参数
		String privateOpinionIds = this.getParamStringValue(parameters, "privateOpinionIds");
		if (StringUtil.isNotNull(privateOpinionIds)) {
			noteContext.setPrivateOpinionIds(privateOpinionIds);
		}

		// 添加指定意见查看人参数
		String noticeHandlerIds = this.getParamStringValue(parameters, "noticeHandlerIds");
		if (StringUtil.isNotNull(noticeHandlerIds)) {
			Set<SysOrgElement> readers = noteContext.getReaders();
			// Ids are ";"-separated; blank entries and ids that do not resolve to an org element
			// are skipped, so a bad id narrows the readers instead of failing the save.
			for (String noticeHandlerId : noticeHandlerIds.split(";")) {
				if (StringUtil.isNull(noticeHandlerId))
					continue;
				SysOrgElement sysOrgElement = context.getAccessManager().get(SysOrgElement.class,
						noticeHandlerId);
				if (sysOrgElement != null) {
					readers.add(sysOrgElement);
				}
			}
			noteContext.setReaders(readers);
		}
		LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) context.getServiceManager().getLbpmAuditNoteAccessService()
				.add(noteContext);
		// The saved note's id is merged into any existing temp-data JSON under lbpmAuditNoteId,
		// where updatAudutNoteBySetting reads it to clear this note's action key.
		if (lbpmAuditNote != null) {
			String tempData = parameters.getTempData();
			JSONObject json = null;
			if (StringUtil.isNotNull(tempData)) {
				json = net.sf.json.JSONObject.fromObject(tempData);
			} else {
				json = new JSONObject();
			}
			json.put("lbpmAuditNoteId", lbpmAuditNote.getFdId());
			parameters.setTempData(json.toString());
			// 关联父工作项中创建时间与当前工作项开始时间相近的意见
			if (context.getWorkitem().getFdParent() != null) {
				List<String> nodeIds = context.getProcessParameters()
						.getInstanceParamValues(context.getWorkitem().getFdParent(), "follow_lbpmAuditNoteId");
				for (String nodeId : nodeIds) {
					LbpmAuditNote note = context.getAccessManager().get(LbpmAuditNote.class, nodeId,
							true);
					long time1 = note.getFdCreateTime().getTime();
					long time2 = context.getWorkitem().getFdStartDate().getTime();
					if (Math.abs(time2 - time1) <= 1000) {
						JSONObject extInfo = null;
						if (StringUtil.isNotNull(lbpmAuditNote.getFdExtInfo())) {
							extInfo = JSONObject.fromObject(lbpmAuditNote.getFdExtInfo());
						} else {
							extInfo = new JSONObject();
						}
						// accumulate turns an existing communicateParentId into an array instead
						// of replacing it.
						extInfo.accumulate("communicateParentId", nodeId);
						lbpmAuditNote.setFdExtInfo(extInfo.toString());
						context.getAccessManager().update(lbpmAuditNote);
						break;
					}
				}

			}
		}
	}

	/**
	 * Loads the workitems named by cancelHandlerIds within this process and caches them under
	 * cancelWorkitems in the current workitem's temp data, so execute, the notification, the
	 * readers and the action info share one query. A null query result yields an empty list that
	 * is not cached, so the query runs again on the next call.
	 */
	private List<LbpmWorkitem> findCancelWorkitems(TaskExecutionContext context, OperationParameters parameters) {
		// 用于临时变量保存查询的结果
		List<LbpmWorkitem> cancelWorkitems = (List<LbpmWorkitem>) context.getWorkitem().getTempData()
				.get("cancelWorkitems");
		if (cancelWorkitems != null) {
			return cancelWorkitems;
		}
		String workitemids = getCancelWorkitemIds(parameters);
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("fdProcessId", context.getProcessInstance().getFdId());
		paramInfo.put("ids", Arrays.asList(workitemids.split(";")));
		List<LbpmWorkitem> workitems = context.getAccessManager().find("LbpmWorkitem.findByFdIds",
				paramInfo);
		if (workitems == null) {
			return new ArrayList<LbpmWorkitem>();
		}
		context.getWorkitem().getTempData().put("cancelWorkitems", workitems);
		return workitems;
	}

	/**
	 * Despite the parameter name, the ";"-separated values are used as workitem ids throughout.
	 */
	private String getCancelWorkitemIds(OperationParameters parameters) {
		return this.getParamStringValue(parameters.getParameter(), "cancelHandlerIds");
	}

	/**
	 * Returns a constant template of two message keys regardless of the arguments.
	 */
	protected String getActionNameForOpinion(TaskExecutionContext context, OperationParameters parameters) {
		return "{0}-{1}%%sys-lbpmservice-operation-communicate:lbpmProcess.processor.identity.process;sys-lbpmservice-operation-communicate:lbpmOperations.fdOperType.processor.celcommunicate";
	}

	/**
	 * Without multi-language support, the info is the cancel message key, the operation name and
	 * the cancelled handlers' names. Names longer than 1500 characters are cut to 1500 plus "...";
	 * example: a 1620-character list keeps its first 1500 characters.
	 */
	protected String getActionInfoForOpinion(TaskExecutionContext context, OperationParameters parameters) {
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return this.getActionInfoForOpinion4Lang(context, parameters);
		}
		String commHandlers = findCommHandlers(context, parameters);
		if (commHandlers.length() > 1500) {
			commHandlers = commHandlers.substring(0, 1500) + "...";
		}
		return "sys-lbpmservice-operation-communicate:lbpmNode.opInfo.handler.cancelCommunicate%%"
				+ getOperationName(parameters) + "##" + commHandlers;
	}

	/**
	 * Multi-language form: an org JSON of expecter ids instead of names and an opr JSON with the
	 * operation type and default name, joined as key%%opr##org. The length check runs before the
	 * next append, so the value can pass 1500 by one id before ext "..." is added and the loop
	 * stops.
	 */
	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context, OperationParameters parameters) {
		JSONObject json = new JSONObject();
		json.accumulate("type", "org");
		StringBuilder sb = new StringBuilder();
		List<LbpmWorkitem> workitems = this.findCancelWorkitems(context, parameters);
		for (LbpmWorkitem workitem : workitems) {
			if (sb.length() > 1500) {
				json.accumulate("ext", "...");
				break;
			}
			if (sb.length() > 0) {
				sb.append(";");
			}
			sb.append(workitem.getFdExpecter().getFdId());
		}
		json.accumulate("value", sb.toString());
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());
		opr.accumulate("def", this.getOperationName(parameters));
		return "sys-lbpmservice-operation-communicate:lbpmNode.opInfo.handler.cancelcommunicate4lang%%"
				+ opr.toString() + "##" + json.toString();
	}

	/**
	 * Puts ";" before each expecter name and drops the first character; the empty check keeps
	 * substring(1) off an empty buffer.
	 */
	private String findCommHandlers(TaskExecutionContext context, OperationParameters parameters) {
		List<LbpmWorkitem> workitems = findCancelWorkitems(context, parameters);
		if (workitems.isEmpty()) {
			return "";
		}
		StringBuffer buff = new StringBuffer();
		for (LbpmWorkitem workitem : workitems) {
			buff.append(";").append(workitem.getFdExpecter().getFdName());
		}
		return buff.toString().substring(1);
	}

	/**
	 * 获得被取消沟通的处理人（有权查看隐藏意见）
	 * 
	 * @param context
	 * @param parameters
	 * @return
	 */
	private List<SysOrgElement> getCancelCommunicateHandlers(TaskExecutionContext context,
			OperationParameters parameters) {
		// Keeps the first occurrence of each expecter in workitem order, so a person holding
		// several cancelled workitems is listed once.
		List<SysOrgElement> cancelCommHandlers = new ArrayList<SysOrgElement>();
		List<LbpmWorkitem> cancelWorkitems = findCancelWorkitems(context, parameters);
		for (LbpmWorkitem workitem : cancelWorkitems) {
			if (!cancelCommHandlers.contains(workitem.getFdExpecter())) {
				cancelCommHandlers.add(workitem.getFdExpecter());
			}
		}
		return cancelCommHandlers;
	}

	@Override
	public OperationInfo getOperationInfo(OperationCheckerParameters checkParam) {
		// Appends the custom communicate suffix from LbpmHandlerCommunicateBehaviour to the name
		// when that call returns one; a null base info is returned unchanged.
		OperationInfo operationInfo = super.getOperationInfo(checkParam);
		if (operationInfo != null) {
			String extName = LbpmHandlerCommunicateBehaviour.getCommunicateCustomName(checkParam);
			if (extName != null) {
				operationInfo.setName(operationInfo.getName() + extName);
			}
		}
		return operationInfo;
	}

	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		// 未挂起、处理中，且存在沟通子工作项
		TaskInstance task = checkParam.getTask();
		// Offered only when the execution is not suspended, the task status is "50" and
		// haveChildWorkitems finds at least one communicate child.
		if (!checkParam.getExecution().isSuspended() && "50".equals(task.getFdStatus())) {
			if (haveChildWorkitems(checkParam)) {
				return true;
			}
		}
		return false;
	}

	private boolean haveChildWorkitems(OperationCheckerParameters checkParam) {
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("fdProcessId", checkParam.getProcess().getFdId());
		paramInfo.put("fdParentId", checkParam.getTask().getFdId());
		// 只统计沟通工作项
		paramInfo.put("fdActivityType", "communicateWorkitem");
		// Counts this task's child workitems of the communicate activity type using the injected
		// accessManager, so the setter must have run first; a null result counts as none.
		List<?> values = accessManager.findValue("LbpmWorkitem.countByParentAndCommType", paramInfo);
		if (values != null) {
			if (((Long) values.get(0)) > 0) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 获得沟通任务
	 * 
	 * @param context
	 * @param workitems
	 * @return
	 */
	private List<CommunicateTask> getCommTasks(TaskExecutionContext context, List<LbpmWorkitem> workitems) {
		// Workitems sharing a communicateTaskId yield one task. Example: three workitems pointing
		// at T1, T1 and T2 return [T1, T2]; workitems without the parameter are skipped.
		List<CommunicateTask> commTasks = new ArrayList<CommunicateTask>();
		ExecutionParameters params = context.getExecuteParameters();
		ITaskProvider taskProvider = getCommTaskProvider(context, "communicateTask");
		List<String> taskIds = new ArrayList<String>();
		for (LbpmWorkitem workitem : workitems) {
			String taskId = context.getProcessParameters().getInstanceParamValue(workitem,
					"communicateTaskId");
			if (StringUtil.isNotNull(taskId) && !taskIds.contains(taskId)) {
				CommunicateTask task = (CommunicateTask) taskProvider.getTask(taskId,
						"communicateTask", params);
				taskIds.add(task.getFdId());
				commTasks.add(task);
			}
		}
		return commTasks;
	}

	/**
	 * Resolves the task provider registered for the activity type under the current model name.
	 */
	private ITaskProvider getCommTaskProvider(TaskExecutionContext context, String activityType) {
		String modelName = context.getExecuteParameters().getModelName();
		return ((TaskType) (Object) TaskTypeManager.getInstance().getType(activityType, modelName)).getTaskProvider();
	}

	/**
	 * Sends one notification per communicator, addressed to the cancelled handlers grouped under
	 * them, with the handler placeholder filled by the communicator's name. The notify-change
	 * setting being "true" selects 2 rather than 4 as the fourth constructor argument. The process
	 * notifyLevel parameter is rewritten with the same value on every pass.
	 */
	private void sendCancelNotify(TaskExecutionContext context, List<LbpmWorkitem> workitems) throws Exception {
		LbpmProcess process = context.getProcessInstance();
		String notifyType = context.getNotifyType();
		String messageKey = "sys-lbpmservice-operation-communicate:lbpmProcess.handler.clecommunicate.notify.handler";
		Map<SysOrgElement, List<SysOrgElement>> orgElements = findCancelWorkitemsIncludeChildren(context, workitems);
		String isChangeNotifyType = (new LbpmSetting()).getIsChangeNotifyType();
		NotifyContext notifyContext = null;
		for (Map.Entry<SysOrgElement, List<SysOrgElement>> elements : orgElements.entrySet()) {
			if (StringUtil.isNotNull(isChangeNotifyType) && "true".equals(isChangeNotifyType)) {
				notifyContext = new NotifyContext(elements.getValue(), messageKey, notifyType, 2,
						process, context.getNotifyLevel());
			} else {
				notifyContext = new NotifyContext(elements.getValue(), messageKey, notifyType,
						4, process, context.getNotifyLevel());
			}
			notifyContext.setTask(context.getNodeInstance());
			notifyContext.putReplaceText("handler",
					new NotifyTextHolder(elements.getKey().getFdName(),
							LbpmLangUtil.getOrgNameLangJsonArray(elements.getKey()), "$org.fdName$",
							new Object[] { elements.getKey() }));
			context.getProcessParameters().setInstanceParamValue(context.getProcessInstance(),
					"notifyLevel", context.getNotifyLevel());
			context.getServiceManager().getNotifyService().send(notifyContext);
		}
	}

	/**
	 * 查找取消工作项和子工作项
	 * 
	 * @param context
	 * @param workitems
	 * @return key：沟通的人员，value：取消沟通的处理人
	 */
	private Map<SysOrgElement, List<SysOrgElement>> findCancelWorkitemsIncludeChildren(TaskExecutionContext context,
			List<LbpmWorkitem> workitems) {
		// Keeps every loaded item whose hierarchy id begins with a cancelled item's, so workitems
		// nested under a cancelled one are notified too. Expecters are grouped by communicator and
		// deduplicated within each group.
		Map<SysOrgElement, List<SysOrgElement>> orgElements = new HashMap<SysOrgElement, List<SysOrgElement>>();
		List<LbpmWorkitem> currentbranchItems = findWorkitemsIncludeChildren(context);
		for (LbpmWorkitem workitem : currentbranchItems) {
			if (isCancelWorkitem(workitem, workitems)) {
				SysOrgElement communicater = getCommunicater(context, workitem);
				List<SysOrgElement> elements = orgElements.get(communicater);
				if (elements == null) {
					elements = new ArrayList<SysOrgElement>();
					orgElements.put(communicater, elements);
				}
				if (!elements.contains(workitem.getFdExpecter())) {
					elements.add(workitem.getFdExpecter());
				}
			}
		}
		return orgElements;
	}

	private List<LbpmWorkitem> findWorkitemsIncludeChildren(TaskExecutionContext context) {
		LbpmWorkitem currentItem = context.getWorkitem();
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("fdProcessId", context.getProcessInstance().getFdId());
		// The trailing % lets the named query match hierarchy ids that begin with the current
		// item's.
		paramInfo.put("hierarchyId", currentItem.getFdHierarchyId() + "%");
		List<LbpmWorkitem> workitems = context.getAccessManager()
				.find("LbpmWorkitem.findByProcessIdByHierarchyId", paramInfo);
		if (workitems == null) {
			return new ArrayList<LbpmWorkitem>();
		}
		return workitems;
	}

	/**
	 * 判断是否是取消的工作项
	 * 
	 * @param compare
	 * @param workitems
	 * @return
	 */
	private boolean isCancelWorkitem(LbpmWorkitem compare, List<LbpmWorkitem> workitems) {
		// Prefix test: an item counts as cancelled if its hierarchy id equals or extends that of
		// any listed workitem; the first match returns.
		String compareId = compare.getFdHierarchyId();
		for (LbpmWorkitem workitem : workitems) {
			if (compareId.startsWith(workitem.getFdHierarchyId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Follows the workitem's communicateTaskId to a process-level parameter keyed by that id,
	 * reads fdCommOrgId from it and returns the temp org's org. Any missing link throws a
	 * WorkflowRuntimeException naming the current user, which aborts sendCancelNotify and so
	 * execute.
	 */
	private SysOrgElement getCommunicater(TaskExecutionContext context, LbpmWorkitem workitem) {
		ProcessParameters params = context.getProcessParameters();
		String communicateTaskId = params.getInstanceParamValue(workitem,
				"communicateTaskId");
		if (communicateTaskId != null) {
			String commTask = params.getInstanceParamValue(context.getProcessInstance(), communicateTaskId);
			if (commTask != null) {
				String tempOrgId = getParamStringValue(commTask, "fdCommOrgId");
				if (tempOrgId != null) {
					LbpmTempOrg tempOrg = context.getAccessManager().get(LbpmTempOrg.class, tempOrgId);
					return tempOrg.getFdOrg();
				}
			}
		}
		throw new WorkflowRuntimeException(
				"没找到沟通任务，" + UserUtil.getUser().getFdName() + "在执行取消沟通时");
	}

	/**
	 * Must be called before checkOperationInfo runs, since haveChildWorkitems reads this field.
	 */
	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}
}
