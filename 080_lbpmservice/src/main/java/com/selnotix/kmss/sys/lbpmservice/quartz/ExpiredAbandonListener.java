/*
 * Abandons a process automatically once its job fires. The process is routed to its finished node
 * and the main model is expected to reach status "00". Pending notifications of every node are
 * removed, and an audit note is added. The inherited handler then sends the notification, built
 * with this class's message key and targets. scheduleQuartzJob is empty, so this class schedules
 * no job itself.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpiredAbandonListener extends AbstractNotifyListener
                implements HandlerQuartzListener {

    @Override
    public void scheduleQuartzJob(EventExecutionContext context) {

    }

    @Override
    protected LbpmQuartzContext createContext(EventExecutionContext context) {
        return new LbpmQuartzContext(ResourceUtil
                .getString("sys-lbpmservice:lbpm.quartz.expiredAbandon"), null,
                context);
    }

    @Override
    public boolean supports(ObservableElement element,
            EventExecutionContext context) {
        // Applies to workitem events whose main model has a doc status that is non-null and not
        // "10". A null main model yields a null status and therefore false.
        if (context.getEventSource() instanceof WorkitemInstance) {
            IDocStatusModel docStatusModel = (IDocStatusModel) context
                    .getMainModel();
            String status = docStatusModel == null ? null
                    : docStatusModel.getDocStatus();
            if (status != null && !"10".equals(status)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean checkStatus(EventExecutionContext context) {
        String workitemStatus = context.getWorkitem().getFdStatus();
        if (!"40".equals(workitemStatus)
                && !"00"
                        .equals(workitemStatus)) {
            if (!"30".equals(workitemStatus)) {
                LbpmProcess processInstance = context.getProcessInstance();
                if (!"20"
                        .equals(processInstance.getFdStatus())) {
                    if (logger.isWarnEnabled()) {
                        logger.warn("流程实例：" + processInstance.getFdId() + "没有激活，不进行自动废弃");
                    }
                    return false;
                }
                return true;
            }
        }
        if (logger.isWarnEnabled()) {
            logger.warn("流程任务：" + context.getWorkitem().getFdId() + "当前状态为"
                    + workitemStatus + "，不进行自动废弃");
        }
        return false;
    }

    @Override
    public void handleEvent(EventExecutionContext context, String dispatchJobId)
            throws Exception {
        if (!checkStatus(context)) {
            return;
        }
        ProcessDefinition pd = context.getProcessDefinition();
        NodeDefinition finished = pd.getFinished();
        // Sends execution to the process definition's finished node instead of any outgoing
        // transition of the current node.
        context.takeNodeId(finished.getId());

        context.getExecuteParameters().setExpectMainModelStatus("00");
        // 移除所有的待办
        List<LbpmNode> nodes = context.getProcessInstance().getFdNodes();
        for (LbpmNode node : nodes) {
            context.getServiceManager().getNotifyService().remove(
                    context.getMainModel(), node);
        }

        // Same placeholder-and-keys layout as the day-of-pass note, here with the expiredabandon
        // key. No extra note text is passed.
        String operType = "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.system;sys-lbpmservice:lbpmOperations.fdOperType.system.expiredabandon";

        String operTypeI18nKey = "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredabandon";
        AuditNoteContext noteContext = new AuditNoteContext(context,
                "lbpmQuartzOperation", operType, operTypeI18nKey, null);
        context.getServiceManager().getLbpmAuditNoteAccessService()
                .add(noteContext);
        // 发送通知
        super.handleEvent(context, dispatchJobId);
    }

    @Override
    protected void send(EventExecutionContext context,
            NotifyContext notifyContext) {
        notifyContext.setTask(null); // 超时废弃通知不需要设置任务
        super.send(context, notifyContext);
    }

    @Override
    protected NotifyMessageKey getNotifyMessageKey(
            EventExecutionContext context) {

        return new NotifyMessageKey(
                "sys-lbpmservice:lbpmProcess.system.stop.notify.expiredAbandon");
    }

    @Override
    protected List<SysOrgElement> getNotifyTargets(
            EventExecutionContext context) {
        List<SysOrgElement> notifyElements = new ArrayList<SysOrgElement>();
        notifyElements
                .add(context.getProcessInstance().getFdCreator());
        List<SysOrgElement> expecters = getExpecters(context);
        ArrayUtil.concatTwoList(expecters, notifyElements);
        return notifyElements;
    }

    /**
     * Filters by process id and active flag only, with no node id, so active handlers across all
     * nodes of the process are returned.
     */
    private List<SysOrgElement> getExpecters(EventExecutionContext context) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fdProcessId", context.getProcessInstance().getFdId());
        params.put("fdIsActive", true);
        return context.getAccessManager()
                .find("LbpmExpecterLog.findHandlersByProcessIdAndActive",
                        params);

    }

}
