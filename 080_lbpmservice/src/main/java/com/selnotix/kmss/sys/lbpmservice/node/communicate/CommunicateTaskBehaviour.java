package com.selnotix.kmss.sys.lbpmservice.node.communicate;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.BaseNotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractTaskBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.task.WorkitemUtils;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.ILbpmCardService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: CommunicateTaskBehaviour</p>
 * <p>Description: Communicate Task Behaviour</p>
 */
public class CommunicateTaskBehaviour extends AbstractTaskBehaviour {

    private static final Logger logger = LoggerFactory.getLogger(CommunicateTaskBehaviour.class);

	/**
	 * 会签返回时是否发送已返回通知的标记键
	 */
	protected static final String NOTIFY_FOR_RETURN = "notifyForReturnCommunicated";

	/**
	 * 存储在父工作项参数中的会签任务线程id列表
	 */
	private static final String COMM_TASK_IDS_ON_PARENT
            = "commnunicateTaskIdsOnParent";

    /**
     * 执行任务
     */
    public void execute(TaskExecutionContext context) throws Exception {
        // The task is cast to CommunicateTask here and in each helper, so this behaviour only
        // works with tasks built as CommunicateTask, such as those from CommunicateTaskProvider.
        CommunicateTask task = (CommunicateTask) context.getTask();
        if(logger.isDebugEnabled()){
            logger.debug("CommunicateTaskBehaviour is begin ");
        }
        // This runs before the task's own parameters are stored, so the parent is suspended before
        // any child workitem is created.
        recordCurrentTaskOnParent(context);
        // CommunicateTaskProvider.getTask parses the JSON stored here, keyed by this task's fdId,
        // to rebuild the task later.
        updateTask(context, task); // 将流程任务信息存储到临时流程参数中
        // The ranges are stored under "selectTempOrgScope" plus the task id and scoped to the
        // parent; cleanRelationParameters deletes them with the same key and parent.
        if (!ArrayUtil.isEmpty(task.getSelectRanges())) {
            // 如果存在选人范围，则追加到临时参数中
            context.getServiceManager().getOrgTemporaryStore().appendTempOrgElements(
					task.getSelectRanges(), "selectTempOrgScope" + task.getFdId(), task.getFdParent());
        }

        // This flag is kept per task on the process instance and removed again in
        // cleanRelationParameters.
        this.addProcessParamValue(context, "isCommOpt" + task.getFdId(), task.getFdIsCommOpt());

        // ************ 生成会签工作项 ************
        initCommunicateWorkitems(context);
    }

	/**
	 * 获取返回消息的国际化key
	 * @param context			任务执行上下文
	 * @param haveChildWorkItem	是否包含子工作事项（主要是针对合并会签场景）
	 * @return 返回消息的国际化key
	 */
	private NotifyMessageKey getMessageKeyForReturnCommunicated(TaskExecutionContext context, boolean haveChildWorkItem) {
		NotifyMessageKey messageKey = new NotifyMessageKey();
		// The same bundle key is used whether or not child workitems remain.
		String msgkey = "sys-lbpmservice-node-communicate:lbpmProcess.handler.replycommunicate.notify.handler";
		if (!haveChildWorkItem) {
			int amountOfChild = this.getCommunicateTaskIdsOnParent(context).size();
		}

		messageKey.setMsgKey(msgkey);
		// The handler placeholder uses the current user's name, the user's multi-language name
		// array and the "$org.fdName$" template, which is resolved against that same user.
		messageKey.addReplaceParameter("handler", new NotifyTextHolder(UserUtil.getUser().getFdName(),
				LbpmLangUtil.getOrgNameLangJsonArray(UserUtil.getUser()),
				"$org.fdName$", new Object[] {UserUtil.getUser()}));
		// 操作名称
		messageKey.addReplaceParameter("oprName",
				new NotifyTextHolder(
						"sys-lbpmservice-node-communicate:lbpmOperations.fdOperType.processor.rtncomm"));
		// The operation name placeholder is given only as a resource key.
		return messageKey;
	}

    /**
     * 在父级工作项上存储本会签任务的线程ID
     * @param context	任务执行上下文
     */
    private void recordCurrentTaskOnParent(TaskExecutionContext context) {
        CommunicateTask task = (CommunicateTask) context.getTask();
        LbpmWorkitem parentWorkitem = task.getFdParent();
        JSONArray taskIds = this.getCommunicateTaskIdsOnParent(context);

		if (taskIds.size() == 0) {
			parentWorkitem.setFdStatus("50");
			context.getAccessManager().update(parentWorkitem);

			// 状态变更后，需要将待办暂挂
			BaseNotifyContext baseNotifyContext = new BaseNotifyContext(context.getMainModel(), parentWorkitem, context.getNotifyLevel());
			if(logger.isDebugEnabled()){
                logger.debug("Communicate excute setTodoSuspend  fdId:" + baseNotifyContext.getProcess().getFdId());
            }
			context.getServiceManager().getNotifyService().setTodoSuspend(baseNotifyContext);
			// 更新卡片状态
			List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
			handlers.add(parentWorkitem.getFdExpecter());
			// The parent's expecter may stand for several people, so it is expanded to person ids.
			// The card is updated only when at least one person results.
			List<String> users = context.getServiceManager().getOrgParseService().expandToPersonIds(handlers);
			if (!ArrayUtil.isEmpty(users)) {
				ILbpmCardService lbpmCardService = context.getServiceManager().getLbpmCardService();
				// 更新状态、文字
				lbpmCardService.updateToSendCard((AbstractExecutionContext) context,lbpmCardService.buildParamsMap(context.getMainModel(), users, null,"去处理"));
			}
		}

        // The array is a copy parsed from the stored string, so the change only lasts once it is
        // written back as a string on the next line.
        taskIds.add(task.getFdId());
        context.getProcessParameters().setInstanceParamValue(parentWorkitem, COMM_TASK_IDS_ON_PARENT, taskIds.toString());
    }

    /**
     * 初始化会签工作项
     * 生成的会签工作项，都需要设置父级工作项
     * @param context   任务执行上下文
     */
    private void initCommunicateWorkitems(TaskExecutionContext context) {
        CommunicateTask task = (CommunicateTask) context.getTask();
        ExecutionParameters params = context.getExecuteParameters();
        // The task id goes into the temp parameters before the loop, so it is there while each
        // child workitem is executed.
        params.getTempParameters().put("communicateTaskId", task.getFdId());
        LbpmWorkitem parentWorkitem = task.getFdParent();
        // Each org element gets one "communicateWorkitem" with that element as its expecter and
        // this task's parent as its parent. An empty org list creates no children.
        for (SysOrgElement element : task.getOrg()) {
            LbpmWorkitem workitem = WorkitemUtils.newWorkitem(context, "communicateWorkitem");
            workitem.setFdExpecter(element);
            workitem.setFdParent(parentWorkitem);
            context.execute(workitem);
        }

		// The audit note id is read after the children have been executed.
		Object lbpmAuditNoteId = params.getTempParameters("lbpmAuditNoteId");
		// 如果审批记录ID存在，在父工作项上记录审批记录信息
		if (lbpmAuditNoteId != null) {
			JSONObject json = new JSONObject();
			json.put("lbpmAuditNoteId", lbpmAuditNoteId);
			json.put("communicateTaskId", task.getFdId());
			// communicateTaskSize is the number of child workitems created above; for example,
			// three org elements give 3.
			json.put("communicateTaskSize", task.getOrg().size());
			context.getProcessParameters().addInstanceParamValue(parentWorkitem,
					"communicateAuditNoteInfos", json.toString());
		}
    }

    /**
     * 会签工作项结束时调用该方法，全部结束后流转到下一环节
     */
    public void signalForSubTaskFinished(TaskExecutionContext context)
            throws Exception {
        // When no children remain, the return notice is sent, the parent's parameters are updated
        // and the task leaves by its default transition. Otherwise only the notice is sent. The
        // parent is restored before the transition is taken.
        if (context.getAmountOfChild() == 0) {
        	this.sendNotifyForReturnCommunicatedIfPossible(context, false);
			this.updateRelationParameters(context);
            context.takeDefaultTransition();
        } else {
            this.sendNotifyForReturnCommunicatedIfPossible(context, true);
        }
    }

	/**
	 * 移除相关的流程参数的值
	 * @param context
	 */
	private void updateRelationParameters(TaskExecutionContext context){
		CommunicateTask task = (CommunicateTask) context.getTask();
		// 获取会签存储的流程参数列表
		LbpmWorkitem parentWorkitem = task.getFdParent();
		JSONArray taskIds = this.getCommunicateTaskIdsOnParent(context);
		// The id is removed by value from the parsed copy of the list.
		taskIds.remove(task.getFdId());

		if (taskIds.size() == 0) {
			this.cleanRelationParameters(context);

			parentWorkitem.setFdStatus("20");
			context.getAccessManager().update(parentWorkitem);
			// 将待办进行恢复
			BaseNotifyContext baseNotifyContext = new BaseNotifyContext(context.getMainModel(), parentWorkitem,context.getNotifyLevel());
			context.getServiceManager().getNotifyService().setTodoResume(baseNotifyContext);
			context.getProcessParameters().removeInstanceParam(parentWorkitem, COMM_TASK_IDS_ON_PARENT);
			// 如果审批记录ID不存在，不影响删除审批记录信息列表
			context.getProcessParameters().removeInstanceParam(parentWorkitem, "communicateAuditNoteInfos");
			// 更新卡片信息
			try {
				List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
				handlers.add(parentWorkitem.getFdExpecter());
				List<String> users = context.getServiceManager().getOrgParseService().expandToPersonIds(handlers);
				if (!ArrayUtil.isEmpty(users)) {
					ILbpmCardService lbpmCardService = context.getServiceManager().getLbpmCardService();
					// 更新状态、文字
					Map<String, Object> params = lbpmCardService.buildParamsMap(context.getMainModel(), users, null,"去处理");
					// 更新代理相关文字
					lbpmCardService.buildHandlerInfo((AbstractExecutionContext) context, users, params);
					lbpmCardService.updateToSendCard((AbstractExecutionContext) context, params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			context.getProcessParameters().setInstanceParamValue(parentWorkitem, COMM_TASK_IDS_ON_PARENT, taskIds.toString());
		}
	}

    protected void prepareTaskFinish(TaskExecutionContext context, String mode) throws Exception {
    	// Only the "abandon" mode clears this task's parameters and temp orgs. The parent's status
    	// and its id list are not touched here.
    	if ("abandon".equals(mode)) {
			cleanRelationParameters(context);
		}
    }

	/**
	 * 清理相关的流程参数
	 * @param context
	 */
	private void cleanRelationParameters(TaskExecutionContext context) {
		CommunicateTask task = (CommunicateTask)context.getTask();
		// This removes the JSON that updateTask stored under the task id.
		this.removeProcessParam(context, task.getFdId());
        this.removeProcessParam(context, "isCommOpt"+task.getFdId());
        context.getServiceManager().getOrgTemporaryStore().deleteTempOrgElements(
        		"selectTempOrgScope" + task.getFdId(), task.getFdParent());
		// This deletes the communicate org entry that updateCommuicater appended under
		// "fdCommOrgId".
		context.getServiceManager().getOrgTemporaryStore().deleteTempOrgElements("fdCommOrgId", task);
	}

    protected void onTaskFinish(TaskExecutionContext context) throws Exception {
    }

    /*
     * 当子节点全部结束时，触发的事件
     */
    public void prepareForSubTaskFinished(TaskExecutionContext context)
            throws Exception {
    }

    /**
     * 如果需要发送已返回通知，则进行发送。
     *
     * @param context	任务执行上下文
	 * @param haveChildWorkItem 是否包含子工作项
     */
    private void sendNotifyForReturnCommunicatedIfPossible(
            TaskExecutionContext context, boolean haveChildWorkItem) {
		// The workitem that has just returned is read from the temp parameter "prevWorkItem". If
		// it is absent, nothing is sent.
		LbpmWorkitem commItem = (LbpmWorkitem) context.getExecuteParameters().getTempParameters().get("prevWorkItem");
		if (commItem == null) {
			return;
		}

		// The notice goes out only when that workitem's temp data holds NOTIFY_FOR_RETURN set to
		// true. If the key is missing or set to false, the method returns.
		Object notifyForReturnCommunicated = commItem.getTempData().get(NOTIFY_FOR_RETURN);
		if (notifyForReturnCommunicated != null) {
			if (!Boolean.valueOf((boolean) notifyForReturnCommunicated)) {
				return;
			}
		} else {
			return;
		}

        CommunicateTask task = (CommunicateTask) context.getTask();
        List<SysOrgElement> notifyTargets = new ArrayList<SysOrgElement>();
		// The only recipient of the return notice is the task's communicate org.
		notifyTargets.add(task.getFdCommOrg());

		NotifyContext notifyContext = new NotifyContext(context.getMainModel(), notifyTargets, context.getNotifyType(), 2, commItem, context.getNotifyLevel());
		notifyContext.setNotifyMessageKey(this.getMessageKeyForReturnCommunicated(context, haveChildWorkItem));
		// The notify level is saved on the process instance before the notice is sent.
		context.getProcessParameters().setInstanceParamValue(context.getProcessInstance(), "notifyLevel", context.getNotifyLevel());
		context.getServiceManager().getNotifyService().send(notifyContext);

		//待办推送
		LbpmWorkitem parentWorkitem = task.getFdParent();
		againSend(context,parentWorkitem);

    }

	private void againSend(TaskExecutionContext context,LbpmWorkitem parentWorkitem) {
		NotifyMessageKey notifyMessageKey = null;
		BaseNotifyContext baseNotifyContext = new BaseNotifyContext(context.getMainModel(), parentWorkitem,context.getNotifyLevel());
		List<?> todoList = context.getServiceManager().getNotifyService().getTodoList(baseNotifyContext);
		SysOrgPerson docCreator =null;
		if(todoList != null && todoList.size() > 0 ){
			SysNotifyTodo todo = (SysNotifyTodo) todoList.get(0);
			notifyMessageKey = getNotifyMessageKeyBySysNotifyTodo(context,todo);
			docCreator = todo.getDocCreator();
		}

		CommunicateTask task = (CommunicateTask) context.getTask();
		List<SysOrgElement> notifyTargets = new ArrayList<SysOrgElement>();
		//处理人
		if(notifyMessageKey != null ){
			context.getServiceManager().getNotifyService().remove(context.getMainModel(), parentWorkitem);
			//获取代理人
			ILbpmExpecterLogService expecterLogService = (ILbpmExpecterLogService) SpringBeanUtil.getBean("lbpmExpecterLogService");
			List<LbpmExpecterLog> logs = expecterLogService.findByTaskInstance(parentWorkitem);
			// 如果被代理人存在代理关系则不添加原处理人
			boolean isExitByproxy = false;
			// Handler type "2" entries with an auth id are added without setting the flag. Type
			// "1" entries without an auth id, and type "3" or "4" entries with one, are added and
			// set the flag. All other entries are skipped.
			for(LbpmExpecterLog log: logs) {
				if("2".equals(log.getFdHandlerType()) && StringUtil.isNotNull(log.getFdAuthId())) {
					notifyTargets.add(log.getFdHandler());
				} else if("1".equals(log.getFdHandlerType()) && StringUtil.isNull(log.getFdAuthId())) {
					notifyTargets.add(log.getFdHandler());
					isExitByproxy = true;
				} else if("3".equals(log.getFdHandlerType()) && StringUtil.isNotNull(log.getFdAuthId())) {
					notifyTargets.add(log.getFdHandler());
					isExitByproxy = true;

				} else if("4".equals(log.getFdHandlerType()) && StringUtil.isNotNull(log.getFdAuthId())) {
					notifyTargets.add(log.getFdHandler());
					isExitByproxy = true;
				}
			}
			// The communicate org is added only when no entry set the flag. For example, logs with
			// only type "2" entries still add the communicate org.
			if(!isExitByproxy) {
				notifyTargets.add(task.getFdCommOrg());
			}
			NotifyContext notifyContext = new NotifyContext(context.getMainModel(), notifyTargets, context.getNotifyType(), 3, parentWorkitem, context.getNotifyLevel());
			notifyContext.setNotifyMessageKey(notifyMessageKey);
			notifyContext.setDocCreator(docCreator);
			context.getServiceManager().getNotifyService().send(notifyContext);
		}
	}

	private NotifyMessageKey getNotifyMessageKeyBySysNotifyTodo(TaskExecutionContext context,SysNotifyTodo todo){
		CommunicateTask task = (CommunicateTask) context.getTask();
		LbpmWorkitem parentWorkItem = task.getFdParent();
		if(parentWorkItem != null && "reviewWorkitem".equals(parentWorkItem.getFdActivityType())){
			NotifyMessageKey messageKey = new NotifyMessageKey();
			messageKey.setMsgKey(todo.getFdBundle());
			messageKey.getReplaceHolderMap();
			SysOrgElement identity = context.getProcessInstance().getFdIdentity();
			SysOrgElement creator = context.getProcessInstance().getFdCreator();
			String drafter = creator.getFdName();
			// The drafter's name is prefixed with the parent name of the identity if it has one,
			// otherwise with the creator's parent name. For example, creator "A" with an identity
			// whose parent is "Dept" gives "[Dept]A".
			if (identity.getFdParent() != null) {
				drafter = "[" + identity.getFdParent().getFdName() + "]" + drafter;
			} else if (creator.getFdParent() != null) {
				drafter = "[" + creator.getFdParent().getFdName() + "]" + drafter;
			}
			messageKey.addReplaceParameter("drafter",
					new NotifyTextHolder(drafter,
							LbpmLangUtil.getOrgNameLangJsonArray4Notify(creator, identity),
							"[$org.fdParent.fdName$]org.fdName",
							new Object[] { creator, identity }));
			return messageKey;
		}
		if(parentWorkItem != null && "communicateWorkitem".equals(parentWorkItem.getFdActivityType())){
			NotifyMessageKey messageKey = new NotifyMessageKey();
			messageKey.setMsgKey(todo.getFdBundle());
			messageKey.addReplaceParameter("handler",
					new NotifyTextHolder(todo.getDocCreatorName(),
							LbpmLangUtil.getOrgNameLangJsonArray(todo.getDocCreator()),
							"$currentUser.fdName$",
							new Object[] { todo.getDocCreator() }));
			// 操作名称，未指定时使用默认的会签操作名称
			String oprName = (String) context.getExecuteParameters().getTempParameters().get("oprName");
			if (StringUtil.isNull(oprName)) {
				oprName = ResourceUtil.getOfficialString("lbpmOperations.fdOperType.processor.communicate",
                        "sys-lbpmservice-operation-communicate");
			}

			messageKey.addReplaceParameter("oprName",
					new NotifyTextHolder(oprName, LbpmLangUtil.getOprNameLangJsonArray(context.getNodeDefinition(),
							context.getExecuteParameters().getOptType().getType(), oprName)));
			return messageKey;
		}

		return null;
	}


    /**
     * The fields fdParentId, fdStatus, fdCommOrgId and isMutiCommunicate are the ones
     * CommunicateTaskProvider reads back. The JSON is stored on the process instance under the
     * task id.
     */
    protected void updateTask(TaskExecutionContext context, TaskInstance task) {
        CommunicateTask commTask = (CommunicateTask) task;
        JSONObject json = new JSONObject();
        json.put("fdId", commTask.getFdId());
        json.put("fdFactNodeId", commTask.getFdNode().getFdActivityId());
        json.put("fdProcessId", commTask.getFdProcess().getFdId());
        json.put("fdStatus", commTask.getFdStatus());
        json.put("fdActivityType", commTask.getFdActivityType());
        json.put("fdParentId", commTask.getFdParent().getFdId());
        // fdCommOrgId holds the id returned by appendTempOrgElement, which the provider loads as
        // an LbpmTempOrg.
        json.put("fdCommOrgId", this.updateCommuicater(context, commTask));
        json.put("isMutiCommunicate", commTask.getFdIsCommOpt());
        //记录操作名称
		json.put("oprName", context.getExecuteParameters().getTempParameters("oprName"));
        this.addProcessParamValue(context, commTask.getFdId(),json.toString());
    }

    private String updateCommuicater(TaskExecutionContext context, CommunicateTask commTask) {
        return context.getServiceManager().getOrgTemporaryStore().appendTempOrgElement(
        		commTask.getFdCommOrg(), "fdCommOrgId", commTask);
    }

	/**
	 * 获取存储在父工作项上的会签任务线程Id列表
	 * @param context
	 * @return
	 */
	private JSONArray getCommunicateTaskIdsOnParent(TaskExecutionContext context) {
    	CommunicateTask task = (CommunicateTask) context.getTask();
        // The list is read from the parent workitem's instance parameter. If it is missing or
        // empty, a new empty array is returned, so callers always get a list and must write it
        // back to keep any change.
        String commTaskIds = context.getProcessParameters().getInstanceParamValue(task.getFdParent(), COMM_TASK_IDS_ON_PARENT);
        if (StringUtil.isNotNull(commTaskIds)) {
        	return JSONArray.fromObject(commTaskIds);
        } else {
        	return new JSONArray();
        }
    }

    private void addProcessParamValue(TaskExecutionContext context, String key, String value){
    	ProcessParameters params = context.getProcessParameters();
		// Unlike the id list, which is scoped to the parent workitem, these values are scoped to
		// the process instance.
		params.addInstanceParamValue(context.getProcessInstance(), key, value);
    }

    private void removeProcessParam(TaskExecutionContext context, String key) {
		ProcessParameters params = context.getProcessParameters();
		params.removeInstanceParam(context.getProcessInstance(), key);
	}
}
