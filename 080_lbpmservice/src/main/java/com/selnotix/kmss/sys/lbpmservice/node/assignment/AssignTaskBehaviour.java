/*
 * Runs an assignment (dispatch) task inside a manual workflow node, from creating the assignees'
 * workitems to handing control back to the parent workitem. On start, the first task under a
 * parent workitem pauses that parent and closes its to-dos. Every task adds its id to a JSON array
 * kept on the parent, stores a JSON snapshot of itself under its own id on the process instance,
 * and creates workitems through a review handle. When a child workitem finishes,
 * signalForSubTaskFinished either waits for the serial chain to continue or advances the node.
 * When the node advances, the task drops its id from the parent; the last task to leave restores
 * the parent and notifies its handlers. State passes through process-instance parameters,
 * node-instance temp data ("CURRENT_ITEM" and "<taskId>_serialAssignHandlers") and the execute
 * temp-parameter map.
 */
package com.selnotix.kmss.sys.lbpmservice.node.assignment;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogAccessService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.BaseNotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.WorkitemUtils;
import com.selnotix.kmss.sys.lbpmservice.interfaces.AuthorizeHolder;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNodeBehaviour;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.ILbpmCardService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.util.CollectionUtils;

/**
 * Most methods dereference task.getFdParent() directly, so every AssignTask handled here must
 * carry a parent workitem.
 */
public class AssignTaskBehaviour extends AbstractManualNodeBehaviour {

    /**
     * Key in a workitem's temp data; only a Boolean true stored under it on the previous workitem
     * makes sendNotifyForReturnAssignedIfPossible notify the assigner.
     */
    protected static final String NOTIFY_FOR_RETURN = "notifyForReturnAssigned";
    /**
     * Instance parameter on the parent workitem holding, as a JSON array string, the ids of
     * assignment tasks still open under it; an absent or empty value is how the first dispatch and
     * the last completion are detected.
     */
    private static final String ASSIGN_TASK_IDS_ON_PARENT = "assignTaskIdsOnParent";

    /**
     * Starts the task; the parent is paused and recorded before this task's snapshot is written,
     * then the multi-assign flag is stored and the assignees' workitems are created.
     */
    public void execute(TaskExecutionContext context) throws Exception {
        AssignTask task = (AssignTask) context.getTask();

        // 在父工作项上记录当前分发任务
        recordCurrentTaskOnParent(context);

        // 更新 task
        updateTask(context, task);

        // 是否多人
        addProcessParamValue(context, "isMultiAssign" + task.getFdId(),
                task.getFdIsMultiAssign());

        // 初始化 workitems
        initAssignWorkitems(context);

    }

    // 如是首次分发任务，则暂停父工作项及其待办；然后在父工作项上记录当前任务
    private void recordCurrentTaskOnParent(TaskExecutionContext context) {
        AssignTask task = (AssignTask) context.getTask();
        LbpmWorkitem parentWorkitem = task.getFdParent();
        JSONArray taskIds = getAssignmentTaskIdsOnParent(context);
        // An empty array means this is the first assignment task under the parent, so only then is
        // the parent paused and its to-dos closed; later tasks just append. Example: task A then
        // task B under one parent: A pauses the parent and stores ["A"], B stores ["A","B"].
        if (taskIds.size() == 0) {
            // Per the existing comment, "51" pauses the parent; the update call persists the new
            // status.
            parentWorkitem.setFdStatus("51"); // 暂停父工作项
            context.getAccessManager().update(parentWorkitem);

            // 暂停父工作项审批待办
            BaseNotifyContext baseNotifyContext = new BaseNotifyContext(
                    context.getMainModel(),
                    parentWorkitem, context.getNotifyLevel());
            // Marks the parent's approval to-do done through the notify service, using the main
            // model and the parent workitem held by the BaseNotifyContext.
            context.getServiceManager().getNotifyService().setTodoDone(
				baseNotifyContext.getMainModel(),
				baseNotifyContext.getTask());

            // The parent's expecter may be an org element rather than a person, so it is expanded
            // to person ids before the mobile card update.
            List handlers = new ArrayList();
            handlers.add(parentWorkitem.getFdExpecter());
            List<String> users = context.getServiceManager()
                    .getOrgParseService().expandToPersonIds(handlers);
            // The mobile card is updated only when the expansion yields at least one person id.
            if (!ArrayUtil.isEmpty(users)) {
                // 且暂停移动端待办
                ILbpmCardService lbpmCardService = context.getServiceManager()
                        .getLbpmCardService();
                lbpmCardService.updateToSendCard(
                        (AbstractExecutionContext) context,
                        lbpmCardService.buildParamsMap(
                                context.getMainModel(), users,
                                null, "去处理"));
            }
        }
        // 记录当前任务
        taskIds.add(task.getFdId());
        // The whole array is written back with set rather than add, so the parameter holds exactly
        // one value: the current list of open task ids.
        context.getProcessParameters().setInstanceParamValue(
                parentWorkitem, ASSIGN_TASK_IDS_ON_PARENT, taskIds.toString());
    }

    // 初始化任务
    private void initAssignWorkitems(TaskExecutionContext context)
            throws Exception {
        AssignTask task = (AssignTask) context.getTask();
        ExecutionParameters params = context.getExecuteParameters();
        // Puts this task's id and assigner into the execute temp parameters while workitems are
        // created; resetTempParam puts the same two keys back when sub-tasks finish.
        params.getTempParameters().put("assignTaskId", task.getFdId());
        params.getTempParameters().put("fdAssigner", task.getFdAssigner());
        String pAuditNoteId = (String) task.getTempData().get(
                "Parent_Task_AuditNoteId");
        List<SysOrgElement> handlers = task.getAssignees();

        // With no assignees no workitem is created, and a null review handle also creates none.
        if (!handlers.isEmpty()) {
            ReviewHandle reviewHandle = getReviewHandle(context);
            if (reviewHandle != null) {
                reviewHandle.execute(context, handlers);
            }
        }

    }

    @Override
    protected int getNodeProcessType(TaskExecutionContext context) {
        AssignTask assignTask = (AssignTask) context.getTask();
        // A null assign type falls back to 2, the parallel default per the existing comment; any
        // stored value is returned unchanged, e.g. 1, the serial mode that
        // signalForSubTaskFinished tests.
        return (assignTask.getAssignType() == null ? 2
                : assignTask.getAssignType().intValue()); // 默认为并行审批
    }

    @Override
    protected String getSubTaskType() {
        // Activity type given to every workitem this behaviour creates; updateAssignPassSkip and
        // updateRelationParameters compare against the same literal to recognise a nested
        // assignment workitem.
        return "assignWorkitem";
    }

    /**
     * Each assignee's workitem gets the handler as expecter, the task's parent workitem as parent,
     * and status "20", the value updateRelationParameters also writes when it restores the parent.
     */
    @Override
    protected LbpmWorkitem getWorkitem(TaskExecutionContext context,
            SysOrgElement handler, String activityType) {
        AssignTask task = (AssignTask) context.getTask();
        LbpmWorkitem parentWorkitem = task.getFdParent();
        String pAuditNoteId = (String) task.getTempData().get(
                "Parent_Task_AuditNoteId");
        LbpmWorkitem workitem = WorkitemUtils.newWorkitem(context,
                activityType);
        workitem.setFdExpecter(handler);
        workitem.setFdParent(parentWorkitem);
        workitem.setFdStatus("20");
        // The parent audit note id is copied onto the child workitem only when the task's temp
        // data holds a non-empty value for it.
        if (StringUtil.isNotNull(pAuditNoteId)) {
            context.getProcessParameters().addInstanceParamValue(workitem,
                    "Parent_Task_AuditNoteId",
                    pAuditNoteId);
        }
        return workitem;
    }

    /**
     * Called when a child workitem finishes; it returns early during a serial chain, advances the
     * node once nothing is pending, and otherwise only sends the return notice.
     */
    @Override
    public void signalForSubTaskFinished(TaskExecutionContext context)
            throws Exception {
        AbstractManualNodeBehaviour.ReviewHandle reviewHandle = getReviewHandle(
                context);
        AssignTask assignTask = (AssignTask) context.getTask();
        // 串行分发且仍有子任务、未标记通过时，不在此推进
        if (assignTask.getAssignType() != null
				&& 1 == assignTask.getAssignType().intValue()
				&& context.getAmountOfChild() > 0
				&& !context.getExecuteParameters().getTempParameters()
						.containsKey("_isAssignPass")) {
            // Example: serial dispatch to three people; after the first finishes the node still
            // has children and no "_isAssignPass" key, so nothing is reset or sent here.
            return;
        }
        // The task id, assigner and previous operation type go back into temp parameters before
        // the handle is signalled and before any notification is built.
        this.resetTempParam(context);
        // Advancing needs a non-null handle whose signal returns false and a node with no children
        // left; a null handle always takes the else branch.
        if (reviewHandle != null
				&& !reviewHandle.signalForSubTaskFinished(context)
				&& context.getAmountOfChild() == 0) {
            	Boolean isSendNotify = true;
            	//----1.若为分发任务，且存在分发处理驳回跳过的场景，在此进行更新分发任务是否跳过驳回标识isAssignPassSkip------begin
            	isSendNotify = updateAssignPassSkip(context);
            	//----1.end
                // 发送通知
                sendNotifyForReturnAssignedIfPossible(context, false);
                // 向下一节点转发通知标识isSendNotify
                Map<String, Object> isSendMap = new HashMap<String, Object>();
                // Stored as the string "true" or "false" because updateRelationParameters compares
                // the value it removes with "true".
                isSendMap.put("isSendNotify", isSendNotify.toString());
                context.getExecuteParameters().setTempParameters(isSendMap);
                
                // 删除本工作项的 父工作项的 多分发 ids
                this.updateRelationParameters(context);
                context.takeDefaultTransition();
                // The parent workitem id is the second argument of the temp-assign delete and the
                // key of the history update below.
                String workitemId = assignTask.getFdParent().getFdId();
                context.getAccessManager().execute(
                        "LbpmWorkitemAssignTemp.deleteByProcessIdAndPersonId",
                        new Object[] {
                                context.getProcessInstance().getFdId(),
                                workitemId });
                // Keys must match the named statement's parameters; fdHandler and fdFinishDate are
                // set to null so the parent's history record no longer shows a handler or finish
                // date.
                Map<String, Object> params = new HashMap<String, Object>(2);
                // 清空handle和finishDate
                params.put("fdHandler", null);
                params.put("fdFinishDate", null);
                params.put("fdId", workitemId);
                context.getAccessManager().execute(
						"LbpmHistoryWorkitem.updateHandlerAndFinishDateByfdId",
						params);
        } else {
            // The node is not advancing here, so the return notice is sent with haveChildWorkItem
            // set to true.
            sendNotifyForReturnAssignedIfPossible(context, true);
        }
    }
    
	/**
	 * Restores temp parameters from this task rather than from whichever workitem just finished.
	 */
	protected void resetTempParam(TaskExecutionContext context)
			throws Exception {
		AssignTask assignTask = (AssignTask) context.getTask();
		context.getExecuteParameters().getTempParameters().put("assignTaskId",
				assignTask.getFdId());
		context.getExecuteParameters().getTempParameters().put("fdAssigner",
				assignTask.getFdAssigner());
		// 恢复前序操作类型
		String taskId = context.getTask().getFdId();
		JSONObject json = null;
		if (StringUtil.isNotNull(taskId)) {
			String assignInfo = context.getProcessParameters()
					.getInstanceParamValue(context.getProcessInstance(), taskId);
			if (StringUtil.isNotNull(assignInfo)) {
				json = JSONObject.fromObject(assignInfo);
			}
		}
		// The operationType saved in the task snapshot by updateTask wins; without a snapshot or
		// without that key the current execution's operation type is used. Example: a snapshot
		// holding "operationType":"x" gives "x".
		String optType = (json != null && json.containsKey("operationType"))
				? json.getString("operationType")
				: context.getExecuteParameters().getOptType().getType();
		// The type string is resolved against the model name, and the resulting OperationType
		// object is stored as "previousOprType".
		OperationType operationType = OperationTypeManager.getInstance()
				.getType(optType, context.getExecuteParameters().getModelName());
		context.getExecuteParameters().putTempParameters("previousOprType",
				operationType);
	}
	
	/**
	 * 更新分发任务是否跳过驳回标识isAssignPassSkip的状态
	 * @param context
	 */
	protected Boolean updateAssignPassSkip(TaskExecutionContext context){
		// Defaults to sending; only a nested assignment meeting every condition below switches it
		// off.
		Boolean isSendNotify = true;
		//判断是否为分发任务内的任务
		if(context.getExecution().getFdParent()!=null
				&&"assignWorkitem".equals(context.getExecution().getFdParent()
						.getFdActivityType())){
			// This block is reached only when the current execution's parent is itself an
			// assignment workitem, i.e. a dispatch made from inside another dispatch.
			AssignTask assignTask = (AssignTask) context.getTask();
			if(assignTask!=null && assignTask.getFdParent()!=null){
				//判断是否存在当前处理节点的工作项且非驳回状态
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("fdProcessId", context.getProcessInstance().getFdId());
				map.put("fdParentId", assignTask.getFdParent().getFdId());
				// Counts, through the named statement, workitems in this process that hang under
				// the task's parent workitem.
				Integer count = context.getAccessManager().findCount(
						"LbpmWorkitem.countByCurCommWorkitem", map);
				// 获得父工作项上的跳过驳回标识
				String isSkip = context.getProcessParameters()
						.getInstanceParamValue(((AssignTask) context.getTask()).getFdParent(),
								"isAssignPassSkip");
				//为空时可能是新增的分发任务,默认参数按照普通情况
				if(StringUtil.isNotNull(isSkip) && count.intValue() == 0 
						&& !"noSkip".equals(isSkip) && !"false".equals(isSkip)){
					// All four conditions must hold: a skip flag is present, the count is 0, and
					// the flag is neither "noSkip" nor "false". Example: flag "canSkip" with count
					// 0 suppresses notifications and rewrites the flag as "canSkip".
					isSendNotify = false;
					//更新分发任务跳过标识
					context.getProcessParameters().setInstanceParamValue(
							assignTask.getFdParent(), "isAssignPassSkip", "canSkip");
				}
			}
		}
		return isSendNotify;
	}

    // 最后一次通过时
    private void updateRelationParameters(TaskExecutionContext context) {
        AssignTask task = (AssignTask) context.getTask();
        LbpmWorkitem parentWorkitem = task.getFdParent();
        // 删除本次任务
        JSONArray taskIds = getAssignmentTaskIdsOnParent(context);
        // Removes this task's id by value; if it is not in the array, the array is unchanged.
        taskIds.remove(task.getFdId());
        // Only removing the last open task restores the parent and notifies; otherwise the shorter
        // array is written back. Example: ["A","B"] with A finishing stores ["B"]; B finishing
        // then empties it and restores the parent.
        if (taskIds.size() == 0) {
            // Clears this task's snapshot, multi-assign flag and temporary assigner org entries.
            cleanRelationParameters(context);

            // Per the existing comment "20" restores the parent, the same status given to new
            // assignment workitems.
            parentWorkitem.setFdStatus("20"); // 恢复父工作项
            context.getAccessManager().update(parentWorkitem);

            List<SysOrgElement> notifyTarget = new ArrayList();
            context.getServiceManager().getOrgParseService();
            ILbpmExpecterLogService expecterLogService = (ILbpmExpecterLogService) SpringBeanUtil
					.getBean("lbpmExpecterLogService");
            // The parent workitem's expecter logs decide who is notified.
            List<LbpmExpecterLog> logs = expecterLogService
                    .findByTaskInstance(parentWorkitem);
            boolean isExitByproxy = false;
            // Logs with handler type "2", "3" or "4" and a non-empty auth id add their handler to
            // the targets; types "3" and "4" also set isExitByproxy.
            for (LbpmExpecterLog log : logs) {
                if ("2".equals(log.getFdHandlerType())
					&& StringUtil.isNotNull(log.getFdAuthId())) {
                    notifyTarget.add(log.getFdHandler());
                } else if ("3".equals(log.getFdHandlerType())
					&& StringUtil.isNotNull(log.getFdAuthId())) {
                    notifyTarget.add(log.getFdHandler());
                    isExitByproxy = true;
                } else if ("4".equals(log.getFdHandlerType())
					&& StringUtil.isNotNull(log.getFdAuthId())) {
                    isExitByproxy = true;
                    notifyTarget.add(log.getFdHandler());
                }
            }
            // The parent's own expecter is added only when no type "3" or "4" log with an auth id
            // was found.
            if (!isExitByproxy) {
                notifyTarget.add(parentWorkitem.getFdExpecter());
            }
            // 通知替代人
            NotifyMessageKey messageKey = new NotifyMessageKey();
            // A nested assignment parent gets a message naming the assigner and operation of the
            // parent's task; any other parent gets the pass message naming the drafter.
            if ("assignWorkitem".equals(parentWorkitem.getFdActivityType())) {
                // 通知 当时分发任务处理人
                SysOrgElement handler = UserUtil.getUser();
                JSONObject json = null;
                try {
                    // Chain: the parent workitem's "assignTaskId" parameter, then that task's JSON
                    // snapshot on the process instance, then fdAssignerId, then the LbpmTempOrg
                    // and its org; a missing link keeps the current user.
                    String taskId = context.getProcessParameters()
                            .getInstanceParamValue(parentWorkitem,
                                    "assignTaskId");
                    if (StringUtil.isNotNull(taskId)) {
                        String assignInfo = context.getProcessParameters()
                                .getInstanceParamValue(
                                        context.getProcessInstance(), taskId);
                        if (StringUtil.isNotNull(assignInfo)) {
                            json = JSONObject.fromObject(assignInfo);
                            if (json != null
                                    && json.get("fdAssignerId") != null) {
                                LbpmTempOrg lbpmTempOrg = context
                                        .getAccessManager()
                                        .get(LbpmTempOrg.class,
                                                json.get("fdAssignerId")
                                                        .toString());
                                if (lbpmTempOrg != null) {
                                    handler = lbpmTempOrg.getFdOrg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                messageKey.setMsgKey(
                        "sys-lbpmservice-operation-assignment:lbpmProcess.handler.assign.notify.handler");
                messageKey.addReplaceParameter("handler",
                        new NotifyTextHolder(handler.getFdName(), LbpmLangUtil
                                .getOrgNameLangJsonArray(handler),
                                "$currentUser.fdName$",
                                new Object[] { handler }));
                // Operation name precedence: the snapshot's oprName, then the "oprName" temp
                // parameter, then the official resource string.
                String oprName = (String) context.getExecuteParameters()
                        .getTempParameters().get("oprName");
                if (json != null && json.containsKey("oprName")) {
                    oprName = json.getString("oprName");
                }
                if (StringUtil.isNull(oprName)) {
                    oprName = ResourceUtil
                            .getOfficialString(
							"lbpmOperations.fdOperType.processor.assign",
							"sys-lbpmservice-operation-assignment");
                }

                // The language array is built from the snapshot's operation type when present,
                // else from the current execution's type.
                messageKey.addReplaceParameter("oprName", new NotifyTextHolder(
                        oprName,
                        LbpmLangUtil.getOprNameLangJsonArray(
                                context.getNodeDefinition(),
                                json != null
                                        && json.containsKey("operationType")
                                                ? json.getString(
                                                        "operationType")
                                                : context
                                                        .getExecuteParameters()
                                                        .getOptType().getType())));

            } else {
                // A "customNotifyKey" temp parameter, if set, replaces the default pass message
                // key.
                Object customNotifyKey = context.getExecuteParameters()
                        .getTempParameters("customNotifyKey");
                messageKey
                        .setMsgKey(customNotifyKey != null
                                ? customNotifyKey.toString()
                                : "sys-lbpmservice:lbpmProcess.handler.pass.notify.handler");
                // 此处使用改造过的方法，供通知使用
                SysOrgElement identity = context.getProcessInstance()
                        .getFdIdentity(), creator = context.getProcessInstance()
					.getFdCreator();
                // The creator's name is prefixed with the identity's parent name, or failing that
                // the creator's parent name. Example: creator X with identity parent D gives
                // "[D]X".
                String drafter = creator.getFdName();
                if (identity.getFdParent() != null) {
                    drafter = "[" + identity.getFdParent().getFdName() + "]"
                            + drafter;
                } else if (creator.getFdParent() != null) {
                    drafter = "[" + creator.getFdParent().getFdName() + "]"
                            + drafter;
                }
                messageKey.addReplaceParameter("drafter",
                        new NotifyTextHolder(drafter, LbpmLangUtil
                                .getOrgNameLangJsonArray4Notify(creator,
                                        identity),
                                "[$org.fdParent.fdName$]org.fdName",
                                new Object[] { creator, identity }));
            }
            // Targets are the handlers gathered above, and the parent workitem is the task the
            // notification refers to.
            NotifyContext notifyContext = new NotifyContext(
                    context.getMainModel(), notifyTarget,
                    context.getNotifyType(), 1,
                    parentWorkitem, context.getNotifyLevel());
            notifyContext.setNotifyMessageKey(messageKey);
            // 判断是否发送通知
            if (context.getExecuteParameters().getTempParameters()
					.containsKey("isSendNotify")) {
            	String isSendNotify = (String) context.getExecuteParameters().removeTempParameters("isSendNotify");
            	 // Sent only for "true", i.e. when updateAssignPassSkip did not suppress it.
            	 if ("true".equals(isSendNotify)) {
                     context.getServiceManager().getNotifyService().send(notifyContext);
                 }
            	 // 更新移动端待办
				try {
					// Updates the parent expecter's mobile card: with sending it gets the "去处理"
					// label plus handler info, otherwise "已处理".
					List handlers = new ArrayList();
					handlers.add(parentWorkitem.getFdExpecter());
					List<String> users = context.getServiceManager().getOrgParseService().expandToPersonIds(handlers);
					if (!ArrayUtil.isEmpty(users)) {
						 ILbpmCardService lbpmCardService = context.getServiceManager().getLbpmCardService();
						 Map<String, Object> params = lbpmCardService.buildParamsMap(context.getMainModel(), users, null,
									"true".equals(isSendNotify) ? "去处理" : "已处理");
						 if("true".equals(isSendNotify)) {
							 lbpmCardService.buildHandlerInfo((AbstractExecutionContext) context, users, params);
						 }
						 lbpmCardService.updateToSendCard((AbstractExecutionContext) context,params);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            // After the last task leaves, the open-task parameter is removed from the parent
            // entirely.
            context.getProcessParameters().removeInstanceParam(parentWorkitem,
                    ASSIGN_TASK_IDS_ON_PARENT);

        } else {
            // Other tasks remain, so only the shortened array is saved.
            context.getProcessParameters().setInstanceParamValue(parentWorkitem,
                    ASSIGN_TASK_IDS_ON_PARENT, taskIds.toString());
        }
    }

    @Override
    protected void updateTask(TaskExecutionContext context, TaskInstance task) {
        // Builds the snapshot that resetTempParam and updateRelationParameters later read back for
        // fdAssignerId, oprName and operationType.
        AssignTask assignTask = (AssignTask) task;
        JSONObject json = new JSONObject();
        json.put("fdId", assignTask.getFdId());
        json.put("fdFactNodeId", assignTask.getFdNode().getFdActivityId());
        json.put("fdProcessId", assignTask.getFdProcess().getFdId());
        json.put("fdStatus", assignTask.getFdStatus());
        json.put("fdActivityType", assignTask.getFdActivityType());
        json.put("fdParentId", assignTask.getFdParent().getFdId());
        // The assigner is saved as a temporary org element and its id is stored;
        // cleanRelationParameters deletes entries under the same "fdAssignerId" key.
        json.put("fdAssignerId", updateAssigner(
                context, assignTask));
        json.put("isMultiAssign", assignTask.getFdIsMultiAssign());
        json.put("oprName",
                context.getExecuteParameters().getTempParameters("oprName"));
        json.put("assignType", assignTask.getAssignType());
        json.put("operationType", context.getExecuteParameters()
                .getTempParameters("operationType"));
        // Stored under the task's own id on the process instance, which is the key resetTempParam
        // reads.
        addProcessParamValue(context, assignTask.getFdId(),
                json.toString());
    }

    @Override
    protected void addReviewHandles(List<ReviewHandle> reviewHandles) {
        // Keeps the inherited handles and adds the serial one after them.
        super.addReviewHandles(reviewHandles);
        reviewHandles.add(new SerialAssignHandler());
    }

    /**
     * Serial dispatch: the first assignee's workitem runs at once, the rest are stored with status
     * "40" and their ids, and each finish activates the next one found through the expecter logs.
     */
    private class SerialAssignHandler extends ReviewHandle {

        @Override
        protected void execute(TaskExecutionContext context,
                List<SysOrgElement> handlers, List<AuthorizeHolder> holders)
                throws Exception {
            AssignTask assignTask = (AssignTask) context.getTask();
            // Takes the head off the passed list, which remove(0) needs to be non-empty, and
            // stores the rest in node temp data as the queue of waiting handlers.
            SysOrgElement element = handlers.remove(0);
            context.getNodeInstance().getTempData().put(
                    assignTask.getFdId() + "_serialAssignHandlers",
                    handlers);
            activeWorkitem(context, element, 0, holders);
            // Order numbers go into the expecter logs: 0 for the active assignee, then 1, 2, ...
            // in list order.
            int index = 1;
            for (SysOrgElement handler : handlers) {
                recordWorkitem(context, handler, index++, holders);
            }
        }

        private void activeWorkitem(TaskExecutionContext context,
                SysOrgElement handler, int index,
                List<AuthorizeHolder> holders)
                throws Exception {
            AssignTask assignTask = (AssignTask) context.getTask();
            // A null workitem from takeWorkitem means nothing is recorded or run for that handler.
            LbpmWorkitem workitem = takeWorkitem(context, handler, holders);
            if (workitem != null) {
                recordCurrentItem(context, workitem);
                // Each workitem id is appended to the task's "<taskId>_assignId" values, which
                // doSignalForSubTaskFinished uses to find the serial chain.
                context.getProcessParameters().addInstanceParamValue(
                        assignTask,
                        assignTask.getFdId() + "_assignId", workitem.getFdId());
                // The true flag marks this expecter log active, unlike the waiting ones saved by
                // recordWorkitem.
                AssignTaskBehaviour.this.saveExpecterLog(context, workitem,
                        index, true);
                context.execute(workitem);
            }
        }

        /**
         * Creates a waiting workitem: inactive log, id added to the chain, "assignTaskId"
         * parameter set, status "40" persisted, and it is not executed.
         */
        private void recordWorkitem(TaskExecutionContext context,
                SysOrgElement handler, int index,
                List<AuthorizeHolder> holders)
                throws Exception {
            AssignTask assignTask = (AssignTask) context.getTask();
            LbpmWorkitem workitem = takeWorkitem(context, handler, holders);
            if (workitem != null) {
                AssignTaskBehaviour.this.saveExpecterLog(context, workitem,
                        index, false);
                context.getProcessParameters().addInstanceParamValue(
                        assignTask,
                        assignTask.getFdId() + "_assignId", workitem.getFdId());
                context.getProcessParameters().addInstanceParamValue(
                        workitem,
                        "assignTaskId", assignTask.getFdId());
                workitem.setFdStatus("40");
                context.getAccessManager().update(workitem);
            }
        }

        /**
         * Returns how many chain logs are still pending; 0 lets signalForSubTaskFinished advance
         * the node, and a positive count means the next workitem was activated or was already at
         * "20".
         */
        @Override
        protected int doSignalForSubTaskFinished(TaskExecutionContext context)
                throws Exception {
            AssignTask assignTask = (AssignTask) context.getTask();
            List<String> fdTaskIds = context.getProcessParameters()
                    .getInstanceParamValues(
                            assignTask,
                            assignTask.getFdId() + "_assignId");

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("fdProcessId", context.getProcessInstance().getFdId());
            map.put("fdFactId", context.getNodeDefinition().getId());
            map.put("fdTaskType", "assignWorkitem");
            map.put("fdTaskIds", fdTaskIds);
            List<LbpmExpecterLog> expecterLogsFor = context.getAccessManager()
					.find("LbpmExpecterLog.findByProcessIdFactIdTaskTypeTaskIds",
							map);
            // No query result means nothing is pending.
            if (expecterLogsFor == null) {
                return 0;
            }
            // Logs of the workitem that just finished go to history, so only waiting ones are
            // left.
            List<LbpmExpecterLog> expecterLogs = moveExpecterLogsIfRequired(
                    context, expecterLogsFor);
            if (expecterLogs.isEmpty()) {
                return 0;
            }

            // The next workitem is the one named by the first remaining log.
            LbpmWorkitem workitem = context.getAccessManager()
                    .get(
                            LbpmWorkitem.class,
                            expecterLogs.get(0).getFdTaskId());
            // A workitem already at "20" is not restarted; only the pending count is returned.
            if ("20".equals(workitem.getFdStatus())) {
                return expecterLogs.size();
            }
            workitem.setFdStatus("20");
            workitem.setFdStartDate(new Date());
            // 修改状态
            for (LbpmExpecterLog log : expecterLogs) {
                // Only the logs that belong to the activated workitem are set active.
                if (containLog(log, workitem)) {
                    log.setFdIsActive(true);
                    context.getAccessManager().update(log);
                }
            }
            // 记录当前任务
            recordCurrentItem(context, workitem);
            // 已经有了日志,不需要再保存
            workitem.getTempData().put("haveExpecterLog", true);
            addToAuthorizeHolders(workitem, context);

            // The waiting-handler queue loses its head; if the node temp data no longer holds it,
            // it is rebuilt from the logs' handlers and trimmed only when more than one remains.
            // Example: logs for B and C give the queue [C].
            List<SysOrgElement> handlers = (List<SysOrgElement>) context
                    .getNodeInstance()
                    .getTempData().get(
						assignTask.getFdId() + "_serialAssignHandlers");
            if (handlers != null && !handlers.isEmpty()) {
                handlers.remove(0);
            } else {
                handlers = expecterLogs.stream()
                        .map(LbpmExpecterLog::getFdHandler)
                        .collect(Collectors.toList());
                if (handlers.size() > 1) {
                    handlers.remove(0);
                    context.getNodeInstance().getTempData().put(
                            assignTask.getFdId() + "_serialAssignHandlers",
                            handlers);
                }
            }

            context.execute(workitem);
            return expecterLogs.size();
        }

        private void recordCurrentItem(TaskExecutionContext context,
                LbpmWorkitem workitem) {
            context.getNodeInstance().getTempData().put("CURRENT_ITEM",
                    workitem);
        }

        /**
         * Without a CURRENT_ITEM the logs are returned unchanged; otherwise that item's logs move
         * to history and the rest are returned. Example: logs for w1, w2 and w3 with w1 current
         * return w2 and w3.
         */
        private List<LbpmExpecterLog> moveExpecterLogsIfRequired(
                TaskExecutionContext context,
                List<LbpmExpecterLog> expecterLogs) {
            LbpmWorkitem workitem = (LbpmWorkitem) context.getNodeInstance()
                    .getTempData().get("CURRENT_ITEM");
            if (workitem == null) {
                return expecterLogs;
            }
            List<LbpmExpecterLog> results = new ArrayList<LbpmExpecterLog>();
            if (CollectionUtils.isEmpty(expecterLogs)) {
                return results;
            }
            ILbpmExpecterLogAccessService logService = context.getServiceManager()
                    .getLbpmExpecterLogAccessService();
            for (LbpmExpecterLog expecterLog : expecterLogs) {
                if (containLog(expecterLog, workitem)) {
                    logService.moveToHistoryHandler(expecterLog);
                } else {
                    results.add(expecterLog);
                }
            }
            return results;
        }

        /**
         * A log belongs to a workitem when both the task id and the activity type match.
         */
        private boolean containLog(LbpmExpecterLog log,
                LbpmWorkitem workitem) {
            if (workitem.getFdId().equals(log.getFdTaskId())
					&& workitem.getFdActivityType()
                    .equals(log.getFdTaskType())) {
                return true;
            }
            return false;
        }

        /**
         * Before the node is abandoned, every workitem of the node instance loses its expecters
         * and is deleted.
         */
        @Override
        public void signalBeforeSubTaskAbandonMe(
                TaskExecutionContext context) {
            ILbpmExpecterLogAccessService logService = context.getServiceManager()
                    .getLbpmExpecterLogAccessService();

            List<LbpmWorkitem> workitems = context.getNodeInstance()
                    .getFdWorkitems();
            for (LbpmWorkitem workitem : workitems) {
                logService.removeExpecter(workitem);
                context.getAccessManager().delete(workitem);
            }
        }

        @Override
        public boolean supports(int kind) {
            // This handle reports support only for kind 10.
            if (10 == kind) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns the id under which the assigner is held as a temporary org for this task.
     */
    private String updateAssigner(TaskExecutionContext context,
            AssignTask assignTask) {
        return context.getServiceManager().getOrgTemporaryStore()
                .appendTempOrgElement(assignTask.getFdAssigner(),
                        "fdAssignerId", assignTask);
    }

    /**
     * Intentionally empty, so finishing the task runs no extra step here.
     */
    protected void onTaskFinish(TaskExecutionContext context) throws Exception {
        // do nothing;
    }

    /**
     * Intentionally empty; preparation is instead done inside signalForSubTaskFinished.
     */
    public void prepareForSubTaskFinished(TaskExecutionContext context)
            throws Exception {
        // do nothing;
    }

    protected void prepareTaskFinish(TaskExecutionContext context, String mode)
            throws Exception {
        // Only the "abandon" mode clears this task's parameters here; the normal path clears them
        // in updateRelationParameters.
        if ("abandon".equals(mode)) {
            cleanRelationParameters(context);
        }
    }

    private void cleanRelationParameters(TaskExecutionContext context) {
        AssignTask task = (AssignTask) context.getTask();
        removeProcessParam(context, task.getFdId()); // 分发临时属性
        removeProcessParam(context, "isMultiAssign" + task.getFdId()); // 多分发属性
        context.getServiceManager().getOrgTemporaryStore()
                .deleteTempOrgElements("fdAssignerId", task);
    }

    private void sendNotifyForReturnAssignedIfPossible(
            TaskExecutionContext context, boolean haveChildWorkItem) {
        // The previous workitem comes from the "prevWorkItem" temp parameter; without one no
        // notice is sent.
        LbpmWorkitem assignItem = (LbpmWorkitem) context.getExecuteParameters()
                .getTempParameters().get("prevWorkItem");
        if (assignItem == null) {
            return;
        }
        Object notifyForReturnAssigned = assignItem.getTempData()
				.get(NOTIFY_FOR_RETURN);
        if (notifyForReturnAssigned == null
				|| !Boolean.valueOf(((Boolean) notifyForReturnAssigned)
                        .booleanValue())) {
            return;
        }
        AssignTask task = (AssignTask) context.getTask();
        List<SysOrgElement> notifyTargets = new ArrayList<SysOrgElement>();
        // The only target is the task's assigner.
        notifyTargets.add(task.getFdAssigner());
        NotifyContext notifyContext = new NotifyContext(context.getMainModel(),
                notifyTargets, context.getNotifyType(),
                2, assignItem,
                context.getNotifyLevel());
        notifyContext.setNotifyMessageKey(getMessageKeyForReturnAssigned(
				context, haveChildWorkItem));
        // The notify level is also saved on the process instance before the notice is sent.
        context.getProcessParameters().setInstanceParamValue(
                context.getProcessInstance(), "notifyLevel",
                context.getNotifyLevel());
        context.getServiceManager().getNotifyService().send(notifyContext);
    }

    private NotifyMessageKey getMessageKeyForReturnAssigned(
            TaskExecutionContext context, boolean haveChildWorkItem) {
        // The message names the current user as the handler and uses a fixed resource key for the
        // operation name.
        NotifyMessageKey messageKey = new NotifyMessageKey();
        String msgkey = "sys-lbpmservice-node-assignment:lbpmProcess.handler.assign.pass.notify.handler";
        messageKey.setMsgKey(msgkey);
        messageKey.addReplaceParameter("handler",
                new NotifyTextHolder(UserUtil.getUser().getFdName(),
                        LbpmLangUtil
                                .getOrgNameLangJsonArray(UserUtil.getUser()),
                        "$org.fdName$", new Object[] { UserUtil.getUser() }));
        messageKey.addReplaceParameter("oprName", new NotifyTextHolder(
				"sys-lbpmservice-node-assignment:lbpmOperations.fdOperType.processor.assign.pass"));
        return messageKey;
    }

    /**
     * Returns a newly parsed array, or an empty one, so callers must write it back for changes to
     * persist.
     */
    private JSONArray getAssignmentTaskIdsOnParent(
            TaskExecutionContext context) {
        AssignTask task = (AssignTask) context.getTask();
        String assignTaskIds = context.getProcessParameters()
                .getInstanceParamValue(
                        task.getFdParent(), ASSIGN_TASK_IDS_ON_PARENT);
        if (StringUtil.isNotNull(assignTaskIds)) {
            return JSONArray.fromObject(assignTaskIds);
        } else {
            return new JSONArray();
        }
    }

    private void addProcessParamValue(TaskExecutionContext context,
            String key, String value) {
        ProcessParameters params = context.getProcessParameters();
        // Uses add on the process instance, whereas removeProcessParam clears the key.
        params.addInstanceParamValue(context.getProcessInstance(), key, value);
    }

    private void removeProcessParam(TaskExecutionContext context,
            String key) {
        ProcessParameters params = context.getProcessParameters();
        params.removeInstanceParam(context.getProcessInstance(), key);
    }
}
