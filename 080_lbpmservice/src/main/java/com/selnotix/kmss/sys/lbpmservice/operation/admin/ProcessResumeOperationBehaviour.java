/*
 * An administrator operation that resumes a suspended process. It is offered only when the process
 * status code is "40" and its execution is suspended. execute resumes the execution and updates
 * the to-do items whose ids were stored under the instance parameter "suspend_todo_ids". It then
 * sets the status code to "20" and persists it, stores the notify type, and notifies handlers of
 * types "1" and "3" when the setting is "true". Finally it fires ProcessResumeOperationEvent and
 * returns the empty result.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.lbpmservice.util.ProcessParametersWrapper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class ProcessResumeOperationBehaviour extends
        AbstractManualOperationBehaviour {


    @Override
    protected boolean checkOperationInfo( OperationCheckerParameters checkParam) {
        // Both conditions must hold; status "40" without suspension, or suspension under any other
        // status, hides the operation.
        if ("40".equals(checkParam.getProcess().getFdStatus())
        && checkParam.getProcessExecution().isSuspended()) {
                return true;
        } else {
            return false;
        }
    }

    @Override
    public void checkData(OperationCheckerParameters checkParam,
            OperationParameters operParam)
            throws OperationCheckFailureExcepiton {
    }

    @Override
    protected ExecuteResult getExecuteResult(TaskExecutionContext context,
            OperationParameters parameters) {
        return ExecuteResult.EMPTYRESULT;
    }

    @Override
    protected String getActionNameForOpinion(TaskExecutionContext context,
            OperationParameters parameters) {
        return "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.authority;sys-lbpmservice:lbpmOperations.fdOperType.admin.resume";
    }

    @Override
    protected String getActionInfoForOpinion(TaskExecutionContext context,
            OperationParameters parameters) {
        return "sys-lbpmservice:lbpmOperations.fdOperType.admin.resume";
    }

    @Override
    public ExecuteResult execute(TaskExecutionContext context,
            OperationParameters parameters) throws Exception {
        // 流程恢复
        context.getExecution().getProcessExecution()
                .resume();
        // Reads the ids saved under "suspend_todo_ids" through ProcessParametersWrapper and passes
        // them to the notify service along with the arguments 3 and 1 and the notification level.
        List<String> ids = new ProcessParametersWrapper(context.getProcessParameters())
                .getInstanceParamValues(context.getProcessInstance(),
                        "suspend_todo_ids");
        context.getServiceManager().getNotifyService().updateTodoByIds(ids,
                3, 1, context.getNotifyLevel());

        // 流程主体设置为运行状态
        LbpmProcess process = context.getProcessInstance();
        // The status change happens after the execution is resumed and is written through the
        // access manager at once.
        process.setFdStatus("20");
        context.getAccessManager().update(process);

        // The raw parameter string is parsed here, while the press operation reads
        // getParameterJson instead.
        JSONObject paramObj = JSONObject.fromObject(parameters.getParameter());
        putNotifyTypeIntoTemp(context, paramObj);
        // 提醒当前处理人
        LbpmSetting setting =new LbpmSetting();
        String isNotifyCurrentHandler = setting.getIsNotifyCurrentHandler();
        // Only the exact string "true" enables notification. Unlike the pass operation there is no
        // catch, so an exception from the setting or the send leaves execute after the status has
        // already been persisted.
        if ("true".equals(isNotifyCurrentHandler)) {
            sendNotify(context);
        }
        context.fire(new ProcessResumeOperationEvent(parameters));
        return getExecuteResult(context, parameters);
    }

    /**
     * 解除阻塞-是否给当前处理人发待办
     */
    private void sendNotify(TaskExecutionContext context){

        String messageKey = "sys-lbpmservice-operation-admin:lbpmProcess.privileger.default.notify.currhandler";
        // The handler list is not checked for emptiness before the context is built, unlike in the
        // pass operation.
        NotifyContext  notifyContext = new NotifyContext(context.getMainModel(), findHandlersOnProcess(context),
                messageKey, context.getNotifyType(), 4, context.getTask(),context.getNotifyLevel());
        // oprName uses this operation type's own message key for both the localized label and the
        // multilingual JSON.
        notifyContext.putReplaceText("oprName", new NotifyTextHolder(ResourceUtil.getString(this.operationType.getMessageKey()),
                LbpmLangUtil.getMsgKeyLangJsonArray(this.operationType.getMessageKey())));
        // notifyLevel is stored on the instance only when a notification is actually sent.
        context.getProcessParameters().setInstanceParamValue(context.getProcessInstance(),"notifyLevel",context.getNotifyLevel());
        context.getServiceManager().getNotifyService()
                .send(notifyContext);
    }

    /**
     * 查找本流程有效的、处理人类型为1或3的处理人列表
     * @param context
     * @return
     */
    private List<SysOrgElement> findHandlersOnProcess(TaskExecutionContext context){
        // A person with several matching active logs appears once per log, and a null query result
        // yields an empty list.
        List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
        Map<String,Object> paramInfo = new HashMap<String,Object>();
        paramInfo.put("processId", context.getProcessInstance().getFdId());
        paramInfo.put("isActive", true);
        List<LbpmExpecterLog> expecterLogs = context.getAccessManager()
                .find("LbpmExpecterLog.findActiveByProcessId", paramInfo);
        if (expecterLogs != null) {
            for (LbpmExpecterLog expecterLog : expecterLogs) {
                if ("1".equals(expecterLog.getFdHandlerType())
                        || "3".equals(expecterLog.getFdHandlerType())) {
                    handlers.add(expecterLog.getFdHandler());
                }
            }
        }
        return handlers;
    }
}
