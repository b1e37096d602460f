/*
 * Runs the manual task that a join node creates for its handler, and clears up after it. execute
 * checks authorization, formats the expected handler, grants read rights, through a right-change
 * event when the workitem expecter is among the process definition admins and through the main
 * model persistence service in every case, sends one notification to the expecter, updates the
 * task and then blocks the execution until a signal arrives. The notification message key carries
 * a "drafter" replacement built from the process creator and identity. When the task finishes, the
 * expecter logs found for this workitem are moved to history.
 */
package com.selnotix.kmss.sys.lbpmservice.node.joinnode;

import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogAccessService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmext.mainmodel.LbpmMainModelRightChangeEvent;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualWorkitemBehaviour;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinNodeWorkitemBehaviour extends AbstractManualWorkitemBehaviour{

    public void execute(TaskExecutionContext context) throws Exception {
        LbpmWorkitem workitem = context.getWorkitem();
        //判断权限，如果没有权限，抛处异常，暂停流程发权限变更工作流事件
        getAuthorizeHolders(context, workitem);
        //生成任务，发送通知，更新任务，task need notify
        SysOrgElement expecter = this.formatExpecter(context, workitem);

        // 对于管理员权限也需要添加进去
        if (context.getProcessDefinition().getAdmins()
                .contains(workitem.getFdExpecter())) {
            // The reader added here is the expecter returned by formatExpecter, not the raw
            // workitem expecter; it is applied by firing a right-change event, so the main model
            // must be an IBaseAuthModel for the cast to succeed.
            List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
            readers.add(expecter);
            context.fire(new LbpmMainModelRightChangeEvent(
                    (IBaseAuthModel) context.getMainModel(), LbpmMainModelRightChangeEvent.RightChangeType.ADD_READER, readers));
        }

        // Unlike the admin branch above, this runs for every workitem and grants read right to the
        // workitem's own expecter.
        List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
        readers.add(workitem.getFdExpecter());
        context.getServiceManager().getMainModelPerstenceService()
                .addMainModelReadRight(context, readers);

        // 发送通知
        List<SysOrgElement> notifyTargets = new ArrayList<>();
        notifyTargets.add(workitem.getFdExpecter());
        // Built for the single expecter; the notify type, task and notify level come from the task
        // context.
        NotifyContext notifyContext = new NotifyContext(context.getMainModel(),
                notifyTargets, context.getNotifyType(),
                1, context.getTask(),
                context.getNotifyLevel());

        // Uses this class's override, so the message carries the join node handler text and the
        // drafter parameter.
        notifyContext.setNotifyMessageKey(getNotifyMessageKey(context));

        // The notification is sent first, then the task is updated, and only after both does the
        // execution wait for a signal, which is the last step of execute.
        context.getServiceManager().getNotifyService().send(notifyContext);
        //更新task内容
        this.updateTask(context, workitem);

        // 阻塞
        context.waitForSignal();

    }


    /**
     * Message key of the join node handler notification; a subclass can override it to change the
     * text without touching getNotifyMessageKey.
     */
    protected String getNotifyMsgKey() {
        return "sys-lbpmservice-node-joinnode:lbpmProcess.joinnode.conbranche.notify.handler";
    }

    @Override
    protected NotifyMessageKey getNotifyMessageKey(TaskExecutionContext context){
        NotifyMessageKey messageKey = new NotifyMessageKey();
        messageKey.setMsgKey(this.getNotifyMsgKey());

        SysOrgElement identity = context.getProcessInstance().getFdIdentity();

        SysOrgElement creator = context.getProcessInstance().getFdCreator();

        // The drafter text is always the creator's name, prefixed by a bracketed parent name where
        // the identity's parent wins over the creator's: creator C with identity parent P gives
        // "[P]C", with only a creator parent Q gives "[Q]C", and with neither gives "C".
        String drafter = creator.getFdName();
        if (identity.getFdParent() != null) {
            drafter = "[" + identity.getFdParent().getFdName() + "]" + drafter;
        } else if (creator.getFdParent() != null) {
            drafter = "[" + creator.getFdParent().getFdName() + "]" + drafter;
        }
        // Besides the plain text, the holder carries a language JSON of the org names and a
        // template with creator and identity as arguments, so the name can be rendered per
        // language.
        messageKey.addReplaceParameter("drafter",
                new NotifyTextHolder(drafter,LbpmLangUtil.getOrgNameLangJsonArray4Notify(creator, identity),
                        "[$org.fdParent.fdName$]org.fdName", new Object[] { creator, identity }));

        return messageKey;
    }


    /**
     * Runs when the task finishes; each log found for this workitem is moved to history one at a
     * time.
     */
    protected void onTaskFinish(TaskExecutionContext context) throws Exception {
        LbpmWorkitem workitem = context.getWorkitem();
        //将流程中创建的lbpmExpecterlog迁移到历史表中
        List<LbpmExpecterLog> expecterLogs = findExpecterLogs(workitem);
        ILbpmExpecterLogAccessService logService = context.getServiceManager().getLbpmExpecterLogAccessService();
        for(LbpmExpecterLog expecterLog : expecterLogs) {
            logService.moveToHistoryHandler(expecterLog);
        }
    }


    /**
     * Finds logs through the named query by process instance id, workitem id as task id and
     * workitem activity type as task type; a null result becomes an empty list so the caller can
     * loop without a check.
     */
    @Override
	protected List<LbpmExpecterLog> findExpecterLogs(LbpmWorkitem workitem) {
    	AccessManager accessManager = (AccessManager) SpringBeanUtil.getBean("accessManager");
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("processId", workitem.getFdProcessInstanceId());
		paramMap.put("taskId", workitem.getFdId());
		paramMap.put("taskType", workitem.getFdActivityType());
		
		List<LbpmExpecterLog> logs = accessManager.find(
				"LbpmExpecterLog.findByTaskInstance", paramMap);
        return logs == null ? new ArrayList<LbpmExpecterLog>() : logs;
	}
}
