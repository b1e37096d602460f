/*
 * Privileged-user abandon operation built on AbstractAbandonBehaviour. It is offered only while
 * the execution is not suspended, it fires AdminAbandonOperationEvent, and it supplies the opinion
 * texts and a notify message key. execute copies two options from the JSON operation parameter
 * into the execution's temporary parameters before delegating to the superclass. sendNotify later
 * reads one of them back, so the stored choice only takes effect if execute runs first.
 * Notification also requires the global setting for notifying current handlers.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.operation.AbstractAbandonBehaviour;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminAbandonOperationBehaviour extends AbstractAbandonBehaviour {

    private static Logger logger = LoggerFactory
            .getLogger(LbpmAdminPassBehaviour.class);

    @Override
    protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
        return !checkParam.getExecution().isSuspended();
    }

    /**
     * No extra data validation is done for this operation; the check is left empty.
     */
    @Override
    public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam) throws OperationCheckFailureExcepiton {

    }

    @Override
    public void fireOperationEvent(TaskExecutionContext context,
            OperationParameters parameters) {
        context.fire(new AdminAbandonOperationEvent(parameters));
    }

    @Override
    protected NotifyMessageKey getNotifyMessageKey(TaskExecutionContext context) {
        NotifyMessageKey messageKey = new NotifyMessageKey(
                "sys-lbpmservice:lbpmProcess.privileger.default.notify.currhandler");
        // The "oprName" placeholder takes the localized text of the operation type's message key,
        // plus its per-language variants.
        messageKey
                .addReplaceParameter(
                        "oprName",
                        new NotifyTextHolder(
                                ResourceUtil.getString(operationType.getMessageKey()),
                                LbpmLangUtil.getMsgKeyLangJsonArray(operationType.getMessageKey())));
        return messageKey;
    }

    @Override
    protected String getActionNameForOpinion(TaskExecutionContext context,
                                             OperationParameters parameters) {
        // A "{0}-{1}" pattern, then "%%", then two message keys separated by a semicolon: one for
        // the privileged identity and one for direct abandon.
        return "{0}-{1}%%sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority;"
                + "sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.dirctabandon";
    }

    @Override
    protected String getActionInfoForOpinion(TaskExecutionContext context,
                                             OperationParameters parameters) {
        return "sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.dirctabandon";
    }

    @Override
    public ExecuteResult execute(TaskExecutionContext context,
            OperationParameters parameters) throws Exception {
        JSONObject paramObj = JSONObject.fromObject(parameters.getParameter());
        // rerunIfError is copied as a string only when the key is present; otherwise the temp
        // parameters are left as they were.
        if (paramObj.has("rerunIfError")) {
            String rerunIfError = paramObj.getString("rerunIfError");
            context.getExecuteParameters().getTempParameters()
                    .put("rerunIfError", rerunIfError);
        }
        Map<String, Object> tempParameters = context.getExecuteParameters()
                .getTempParameters();
        // The key is suffixed with the process id, so id abc gives
        // isAdminAbandonedNotifyOnFinishabc. A missing value defaults to true.
        tempParameters.put(
                "isAdminAbandonedNotifyOnFinish"
                        + context.getProcessInstance().getFdId(),
                paramObj.optBoolean("isAdminAbandonedNotifyOnFinish", true));
        return super.execute(context, parameters);
    }

    @Override
    protected void sendNotify(TaskExecutionContext context) {
        try {
            String isNotifyCurrentHandler =
                    new LbpmSetting().getIsNotifyCurrentHandler();
            ExecutionParameters executeParameters =
                    context.getExecuteParameters();
            Object notifyOnFinish = executeParameters.getTempParameters(
                    "isAdminAbandonedNotifyOnFinish"
                            + context.getProcessInstance().getFdId());
            // An absent flag means notify, which matches the default that execute stores.
            boolean isAdminAbandonedNotifyOnFinish = true;
            if (notifyOnFinish != null) {
                isAdminAbandonedNotifyOnFinish = (Boolean) notifyOnFinish;
            }
            // The setting must be exactly "true" and the flag must be true for the superclass
            // notification to run.
            if ("true".equals(isNotifyCurrentHandler)
                    && isAdminAbandonedNotifyOnFinish) {
                super.sendNotify(context);
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so a notification failure does not propagate
            // out of sendNotify.
            logger.error("获取特权人废弃流程是否通知当前处理人出错!", e);
        }
    }
}
