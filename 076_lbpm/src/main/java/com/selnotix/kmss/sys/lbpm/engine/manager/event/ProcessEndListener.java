/*
 * Finishes a process instance when its end event fires. It sets the final status on the main
 * document and the process, notifies the drafter and the handlers, and records the end time, cost
 * time and efficiency. It then clears instance parameters and temporary org elements and publishes
 * a discard or finished application event. handleEvent runs these steps in a fixed order.
 * modifyDocStatus must run before sendNotify, because notifyMap reads the process fdStatus that it
 * writes, and its returned status also picks the message keys and the event type. A final check
 * rewrites the document status if it is still "10", "20" or "11" after the event is published.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.pvm.event.ProcessEndEvent;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEfficiencyService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmEfficiencyServiceImp;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/*
 * 流程实例结束的时候触发
 * 
 */
public class ProcessEndListener implements IEventListener, InternalLowestOrdered, ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(ProcessEndListener.class);

    /**
     * Set through setProcessDefinitionService and used for the template lookup, the node
     * definitions in notices and the end callback, so it must be set before the first event
     * arrives.
     */
    private InternalProcessDefinitionService processDefinitionService;
    /**
     * Supplied by Spring through ApplicationContextAware and used only by publishEvent.
     */
    private ApplicationContext applicationContext;

    @Override
    public int getOrder() {
        // Returns the largest int, the highest order value a listener can report.
        return Integer.MAX_VALUE;
    }

    /**
     * Only the execution is used; the parameter argument is ignored.
     */
    @Override
    public void handleEvent(EventExecutionContext execution, String parameter)
            throws Exception {
        // Read once and passed to both sendNotify and publishEvent, so notices and the published
        // event describe the same operation.
        OperationType oprType = execution.getExecuteParameters().getOptType();
        // 修改文档状态
        String docStatus = this.modifyDocStatus(execution);
        // 发送通知
        this.sendNotify(execution, docStatus, oprType);
        // 更改流程实例的结束时间
        LbpmProcess process = execution.getProcessInstance();
        // The end time must be set before the cost time below, because the cost time subtracts
        // from it.
        process.setFdEndedTime(new Date());

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("processId", execution.getProcessInstance().getFdId());
        // Cost time runs from the finish date of the history node whose fact node id is "N2" to
        // the end time; an end at 10:00:00 with that node finished at 08:30:00 gives 5,400,000 ms.
        params.put("factNodeId", "N2");
		LbpmHistoryNode historyNode = (LbpmHistoryNode) execution
				.getAccessManager()
				.findFirst("LbpmHistoryNode.findByProcessIdAndFactNodeId",
						params);
        // Without such a history node, fdCostTime keeps its previous value, and that value is then
        // passed to the efficiency calculation.
        if (historyNode != null) {
            process.setFdCostTime(process.getFdEndedTime().getTime()
                    - historyNode.getFdFinishDate().getTime());
        }

        // 对流程进行统计
        ILbpmEfficiencyService lbpmEfficiencyService = new LbpmEfficiencyServiceImp();
        // 获取流程定义对应的模板ID
        String strProcessDefTempId = processDefinitionService
                .findDefintionEntity(process.getFdTemplateId())
                .getFdTemplateId();

        // 流程效率统计
        process.setFdEfficiency(lbpmEfficiencyService.getEfficiency(process
                .getFdId(), process.getFdCostTime(), strProcessDefTempId,
                true));

        // 通知流程定义服务流程已结束
        processDefinitionService.onProcessEnded(execution.getProcessInstance());
        // 删除所有参数
        execution.getProcessParameters()
                .removeInstanceAllParam(execution.getProcessInstance());
        // 删除该流程运行中产生的临时组织
        execution.getServiceManager().getOrgTemporaryStore()
                .deleteTempOrgElements(execution.getProcessInstance());

        // 发布流程结束事件
        publishEvent(execution, docStatus, oprType);
        // Runs after publishEvent, so it checks the document status as it stands once the event
        // has been published.
        this.checkDocStatus(execution);
    }

    /**
     * 修改文档状态
     * 
     * @param execution
     */
    private String modifyDocStatus(EventExecutionContext execution) {
        // The expected main-model status decides the outcome of both the document and the process,
        // and the value returned here also steers sendNotify and publishEvent.
        String docStatus = execution.getExecuteParameters()
                .getExpectMainModelStatus();
        IDocStatusModel mainModel = (IDocStatusModel) execution.getMainModel();
        // 强制加载MainModel.docStatus属性
        Hibernate.initialize(mainModel.getDocStatus());
        // The main model, the process fdStatus and the process docStatus always receive the same
        // value.
        if ("00".equals(docStatus)) {
            mainModel.setDocStatus("00");
            execution.getProcessInstance().setFdStatus("00");
            execution.getProcessInstance().setDocStatus("00");
        } else {
            // Any value other than "00", null included, is replaced by "30", the value notifyMap
            // treats as a normal end, and that replacement is what the caller gets back; an
            // expected "20" yields "30".
            docStatus = "30";
            mainModel.setDocStatus(docStatus);
            execution.getProcessInstance().setFdStatus("30");
            execution.getProcessInstance().setDocStatus("30");
        }
        // Only the main model is passed to update here; the process fields set above are not.
        execution.getAccessManager().update(mainModel);
        return docStatus;
    }

    /**
     * Re-reads the main model status instead of relying on modifyDocStatus. If it is "10", "20" or
     * "11", it applies the same "00"-or-"30" rule, saves the model and logs a warning with the old
     * status. Any other status, including "00" and "30", is left as it is.
     */
    private void checkDocStatus(EventExecutionContext execution) {
        IDocStatusModel mainModel = (IDocStatusModel) execution.getMainModel();
        if ("10".equals(mainModel.getDocStatus())
                || "20".equals(mainModel.getDocStatus()) || "11".equals(mainModel.getDocStatus())) {
            // Kept before overwriting so that the warning can report the status that was found.
            String _docStatus = mainModel.getDocStatus();
            String docStatus = execution.getExecuteParameters().getExpectMainModelStatus();
            if ("00".equals(docStatus)) {
                mainModel.setDocStatus("00");
            } else {
                mainModel.setDocStatus("30");
            }
            execution.getAccessManager().update(mainModel);
            logger.warn(new StringBuilder("流程[").append(mainModel.getFdId())
                    .append("]已经结束，文档状态为").append(_docStatus).append("，已强制修复").toString());
        }
    }

    /**
     * 发送通知
     * 
     * @param execution
     */
    private void sendNotify(EventExecutionContext execution, String docStatus,
            OperationType operationType) {
        // One message key is chosen for the drafter and one for the other handlers, from docStatus
        // and the operation's handler type; a null key means that group gets no notice. A discard
        // by the drafter sets only the handler key, so the drafter is not told.
        String defaultNotifyType = execution.getNotifyType();
        String msgKeyDrafter = null;
        String msgKeyHandler = null;
        String handlerType = operationType.getHandlerType();
        String oprName = ResourceUtil
                .getString(operationType.getMessageKey());
        // 如果是废弃
        if ("00".equals(docStatus)) {
            // On discard, a handler type other than drafter, handler or admin leaves both keys
            // null, so nobody is notified.
            if ("drafter".equals(handlerType)) {
                msgKeyHandler = "sys-lbpm-engine:lbpmProcess.drafter.abandon.notify.handled";
            } else if ("handler".equals(handlerType)) {
                msgKeyDrafter = "sys-lbpm-engine:lbpmProcess.handler.discard.notify.drafter";
                msgKeyHandler = "sys-lbpm-engine:lbpmProcess.handler.discard.notify.handler";
            } else if ("admin".equals(handlerType)) {
                msgKeyDrafter = "sys-lbpm-engine:lbpmProcess.privileger.default.notify.drafter";
                msgKeyHandler = "sys-lbpm-engine:lbpmProcess.privileger.default.notify.handled";
            }
        } else {
            // On a normal end, admin gets the privileger keys and every other handler type, null
            // included, gets the system pass keys.
            if ("admin".equals(handlerType)) {
                msgKeyDrafter = "sys-lbpm-engine:lbpmProcess.privileger.default.notify.drafter";
                msgKeyHandler = "sys-lbpm-engine:lbpmProcess.privileger.default.notify.handled";
            } else {
                msgKeyDrafter = "sys-lbpm-engine:lbpmProcess.system.pass.notify.drafter";
                msgKeyHandler = "sys-lbpm-engine:lbpmProcess.system.pass.notify.handler";
            }
        }

        // Both maps are keyed by notify type and filled by notifyMap; the drafter map only ever
        // holds the process creator.
        Map<String, List<SysOrgElement>> notifyDrafterMap = new HashMap<String, List<SysOrgElement>>();
        Map<String, List<SysOrgElement>> notifyHandlerMap = new HashMap<String, List<SysOrgElement>>();
        notifyMap(execution, defaultNotifyType, notifyDrafterMap,
                notifyHandlerMap, operationType);

        // When present with a node, the previous work item lets the operation name be localised
        // from that node's definition instead of from the message key.
        LbpmWorkitem prevWorkItem = (LbpmWorkitem) execution
                .getExecuteParameters()
                .getTempParameters("prevWorkItem");
        // One notice is sent per notify type that has at least one recipient.
        if (!notifyDrafterMap.isEmpty() && StringUtil.isNotNull(msgKeyDrafter)) {
            for (Map.Entry<String, List<SysOrgElement>> entry : notifyDrafterMap
                    .entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    NotifyContext notifyContext = new NotifyContext(
                            (IDocSubjectModel) execution.getMainModel(),
                            entry.getValue(), msgKeyDrafter, entry.getKey(),
                            2,
                            (TaskInstance) (((ProcessEndEvent) execution
                                    .getEvent()).getTask()),
                            execution.getNotifyLevel());
                    // Drafter notices skip the node lookup for both the admin and the system
                    // handler types, whereas the handler notices below skip it only for admin.
                    if (!"admin".equals(handlerType)
                            && !"system".equals(handlerType)
                            && prevWorkItem != null
                            && prevWorkItem.getFdNode() != null) {
                        ProcessDefinitionInfo processDefinitionInfo = processDefinitionService
                                .getDefinitionByInstanceId(execution
                                        .getProcessInstance().getFdId());
                        NodeDefinitionInfo nodeDefinitionInfo = processDefinitionInfo
                                .getNodeInfo(prevWorkItem.getFdNode()
                                        .getFdFactNodeId());
                        notifyContext
                                .putReplaceText(
                                        "oprName",
                                        new NotifyTextHolder(
                                                oprName,
                                                LbpmLangUtil
                                                        .getOprNameLangJsonArray(
                                                                nodeDefinitionInfo
                                                                        .getDefinition(),
                                                                operationType
                                                                        .getType())));
                    } else {
                        notifyContext.putReplaceText("oprName",
                                new NotifyTextHolder(oprName, LbpmLangUtil
                                        .getMsgKeyLangJsonArray(operationType
                                                .getMessageKey())));
                    }
                    // Written again before every send; handleEvent later removes all instance
                    // parameters, so this value lasts only until then.
                    execution.getProcessParameters().setInstanceParamValue(
                            execution.getProcessInstance(),
                            "notifyLevel",
                            execution.getNotifyLevel());
                    execution.getServiceManager().getNotifyService()
                            .send(notifyContext);
                }
            }
        }

        // Handler notices follow the same pattern, using the handler key and the handler map.
        if (!notifyHandlerMap.isEmpty() && StringUtil.isNotNull(msgKeyHandler)) {
            for (Map.Entry<String, List<SysOrgElement>> entry : notifyHandlerMap
                    .entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    NotifyContext notifyContext = new NotifyContext(
                            (IDocSubjectModel) execution.getMainModel(),
                            entry.getValue(), msgKeyHandler, entry.getKey(),
                            2,
                            (TaskInstance) (((ProcessEndEvent) execution
                                    .getEvent()).getTask()),
                            execution.getNotifyLevel());

                    if (!"admin".equals(handlerType)
                            && prevWorkItem != null
                            && prevWorkItem.getFdNode() != null) {
                        ProcessDefinitionInfo processDefinitionInfo = processDefinitionService
                                .getDefinitionByInstanceId(execution
                                        .getProcessInstance().getFdId());
                        NodeDefinitionInfo nodeDefinitionInfo = processDefinitionInfo
                                .getNodeInfo(prevWorkItem.getFdNode()
                                        .getFdFactNodeId());
                        notifyContext
                                .putReplaceText(
                                        "oprName",
                                        new NotifyTextHolder(
                                                oprName,
                                                LbpmLangUtil
                                                        .getOprNameLangJsonArray(
                                                                nodeDefinitionInfo
                                                                        .getDefinition(),
                                                                operationType
                                                                        .getType())));
                    } else {
                        notifyContext.putReplaceText("oprName",
                                new NotifyTextHolder(oprName, LbpmLangUtil
                                        .getMsgKeyLangJsonArray(operationType
                                                .getMessageKey())));
                    }
                    execution.getProcessParameters().setInstanceParamValue(
                            execution.getProcessInstance(),
                            "notifyLevel",
                            execution.getNotifyLevel());
                    execution.getServiceManager().getNotifyService()
                            .send(notifyContext);
                }
            }
        }
    }

    /**
     * 获取通知人员列表信息
     *
     * @param execution
     * @param notifyDrafterMap
     * @param notifyHandlerMap
     * @param operationType
     */
    private void notifyMap(EventExecutionContext execution,
            String defaultNotifyType,
            Map<String, List<SysOrgElement>> notifyDrafterMap,
            Map<String, List<SysOrgElement>> notifyHandlerMap,
            OperationType operationType) {
        // 查询出处理过工作项的人员
        Map<String, String> params = new HashMap<String, String>(2);
        // Each query row is read as handler, notify-on-finish flag and notify type, in that order.
        // A handler equal to the process creator goes into the drafter map, and any other handler
        // goes into the handler map. Entries are filed under the row's notify type, or under the
        // default type when the row's type is empty.
        params.put("processId", execution.getProcessInstance().getFdId());
		List<Object> results = execution.getAccessManager()
				.findValue("LbpmHistoryWorkitem.findNotifyHandlers", params);
        SysOrgElement fdCreator = execution.getProcessInstance()
                .getFdCreator();

        boolean isFilterLastHandler = false; // 是否过滤最后一个处理人
        // fdStatus was set by modifyDocStatus earlier in handleEvent, so the filter below depends
        // on that call having run first.
        String progressStatus = execution.getProcessInstance().getFdStatus();
        if ("30".equals(progressStatus)) { // 如果是正常的流程结束，不通知最后一个处理人
            isFilterLastHandler = true;
        }
        Iterator<Object> iter = results.iterator();
        while (iter.hasNext()) {
            Object[] objects = (Object[]) iter.next();
            // When the filter is on and the operation type is not admin_pass, the final row is
            // skipped; with rows A, B and C, only A and B are considered.
            if (!"admin_pass".equals(operationType.getType())
                    && isFilterLastHandler && !iter.hasNext()) {
                break;
            }
            SysOrgElement handler = (SysOrgElement) objects[0];
            Boolean fdNotifyOnFinish = (Boolean) objects[1];
            String notifyType = StringUtil.isNotNull((String) objects[2])
                    ? (String) objects[2] : defaultNotifyType;

            // A null flag counts as false.
            if (fdNotifyOnFinish != null && fdNotifyOnFinish) {
                if (fdCreator.equals(handler)) {
                    List<SysOrgElement> notifyDrafters = notifyDrafterMap
                            .get(notifyType);
                    if (notifyDrafters == null) {
                        notifyDrafters = new ArrayList<SysOrgElement>();
                        notifyDrafterMap.put(notifyType, notifyDrafters);
                    }
                    // The handler is first removed from every list in the map, so a later row
                    // moves that person to the later row's type and nobody appears twice; rows (X,
                    // true, type a) then (X, true, type b) leave X only under type b.
                    for (List<SysOrgElement> orgs : notifyDrafterMap.values()) {
                        orgs.remove(handler);
                    }

                    if (!(notifyDrafters.contains(handler))) {
                        notifyDrafters.add(handler);
                    }
                } else {
                    List<SysOrgElement> notifyHandlers = notifyHandlerMap
                            .get(notifyType);
                    if (notifyHandlers == null) {
                        notifyHandlers = new ArrayList<SysOrgElement>();
                        notifyHandlerMap.put(notifyType, notifyHandlers);
                    }
                    for (List<SysOrgElement> orgs : notifyHandlerMap.values()) {
                        orgs.remove(handler);
                    }

                    if (!(notifyHandlers.contains(handler))) {
                        notifyHandlers.add(handler);
                    }
                }
            } else {
                // A later row with the flag off withdraws a non-creator from every handler list,
                // cancelling an earlier opt-in; the creator's drafter entries are left as they
                // are.
                if (!fdCreator.equals(handler)) {
                    for (List<SysOrgElement> orgs : notifyHandlerMap.values()) {
                        orgs.remove(handler);
                    }
                }
            }
        }
    }

    /**
     * 发布流程结束事件
     *
     * @param execution
     */
    private void publishEvent(EventExecutionContext execution,
            String docStatus,
            OperationType oprType) {
        // docStatus "00" publishes a ProcessDiscardEvent without the operation type; any other
        // value publishes a ProcessFinishedEvent that carries it. Both use the end event's task as
        // the node.
        AbstractProcessEvent event = null;
        if ("00".equals(docStatus)) {
            event = new ProcessDiscardEvent(execution.getMainModel(),
                    (NodeInstance) (((ProcessEndEvent) execution.getEvent())
                            .getTask()));
        } else {
            event = new ProcessFinishedEvent(execution.getMainModel(),
                    (NodeInstance) (((ProcessEndEvent) execution.getEvent())
                            .getTask()),
                    oprType);
        }
        // Handed to the Spring application context for delivery to its listeners.
        applicationContext.publishEvent(event);
    }

    public void setProcessDefinitionService(
            InternalProcessDefinitionService processDefinitionService) {
        this.processDefinitionService = processDefinitionService;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }

}
