/*
 * Keeps interactive approval cards in step with the workflow by turning process events into card
 * parameter maps and republishing them as Spring events whose source names the card channel
 * ("dingInteractiveCard" or "flyBookCard"). Spring events for finished, discarded or deleted
 * processes, and engine events (drafter return, node or process suspend and resume, admin retry),
 * each pick a status text and build a map with buildParamsMap. Where users can still act,
 * buildHandlerInfo adds per-user action buttons to that map before the Map overload of
 * updateToSendCard publishes it. When a manual node gets new handlers, the send waits until the
 * transaction commits. In the other direction, a callback event carrying from=lbpm reaches
 * updateByCallback, which switches to the clicking user, builds operation parameters with
 * buildParam and has the process engine execute the chosen operation.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.event.Event_Common;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.ProcessDiscardEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.ProcessFinishedEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.events.AdminOperationExecutionEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.TempDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.WorkitemInstanceInfo;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.lbpmservice.node.reviewnode.ReviewNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.rules.RefuseRule;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.AdminNodeResumeOperationEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.AdminNodeSuspendOperationEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.ProcessResumeOperationEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.ProcessSuspendOperationEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.drafter.LbpmDrafterReturnEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.handler.NodeResumeOperationEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.handler.NodeSuspendOperationEvent;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmUsageContent;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.lbpmservice.taglib.MultiLangTextGroupTag;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.ApplicationListener;

/**
 * @see 钉钉卡片相关逻辑
 */
public class LbpmCardService extends BaseServiceImp implements ILbpmCardService, IEventListener, ApplicationEventPublisherAware, ApplicationListener, IEventMulticasterAware {
    private static final Logger logger = LoggerFactory.getLogger(LbpmCardService.class);

    /**
     * Loads process instances for button and refuse calculations, and executes the operations that
     * card callbacks trigger.
     */
    private ProcessExecuteService processExecuteService;

    /**
     * Reads workitems by task id and runs the LbpmExpecterLog named queries that find the active
     * handlers of a node or a process.
     */
    private AccessManager accessManager;

    /**
     * Runs a block under a given user id, both when executing a callback and when working out each
     * user's buttons.
     */
    private IBackgroundAuthService backgroundAuthService;

    /**
     * Attaches callbacks that fire on transaction commit, so sending new cards waits until the
     * commit is done.
     */
    private IEventMulticaster multicaster;

    /**
     * Lists the operations available on a workitem to the current (switched) user; one instance
     * serves every buildHandlerInfo call.
     */
    private final InternalLbpmProcessOperationInfo operationInfo = new InternalLbpmProcessOperationInfo();
    /**
     * Set through setApplicationEventPublisher; every outgoing card event, for both channels, is
     * published through it.
     */
    private ApplicationEventPublisher publisher;

    @Override
    public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
        publisher = applicationEventPublisher;
    }

    /**
     * Source value that marks an incoming card callback event in onApplicationEvent.
     */
    private static final String DING_CARD_CALL_BACK = "dingInteractiveCardCallBack";
    /**
     * Source value of the outgoing card event that the Map overload of updateToSendCard publishes.
     */
    private static final String DING_CARD_CALL = "dingInteractiveCard";

    /**
     * Process temp data key; when it is present, its value replaces the default "已处理" text in
     * updateToSendCard(TaskExecutionContext).
     */
    public static final String DING_CARD_MESSAGE_KEY = "dingCardMessageKey";

    /**
     * Source value of the event published by updateToSendFlyBookCard.
     */
    public static final String FLYBOOK_CARD_CALL= "flyBookCard";

    /**
     * 流程卡片请求方式
     */
    public static final String DING_CARD_METHOD_SEND = "send";
    /**
     * Default that buildParamsMap uses when no method is given; only "send" adds the from=lbpm
     * marker.
     */
    public static final String DING_CARD_METHOD_UPDATE = "update";

    /**
     * 钉钉卡片的状态
     */
    public static final String DING_CARD_STATUS_ENDED = "已结束";
    /**
     * ABANDONED is used for discarded processes, DELETED before a process is deleted, and UNDONE
     * when the drafter takes the document back.
     */
    public static final String DING_CARD_STATUS_ABANDONED = "已废弃";
    public static final String DING_CARD_STATUS_DELETED = "已删除";
    public static final String DING_CARD_STATUS_UNDONE = "已撤销";
    public static final String DING_CARD_STATUS_PROCESSED = "已处理";
    public static final String DING_CARD_STATUS_TODO = "去处理";
    public static final String DING_CARD_STATUS_PROCESSING = "处理中";
    public static final String DING_CARD_STATUS_ERROR = "流程异常";

    /**
     * Handles two kinds of Spring events: card callbacks, which may run a workflow operation, and
     * process end events, which set a final status text on the cards.
     */
    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        // Both branches below read the source, so events without one are dropped.
        if (event == null || event.getSource() == null) {
            return;
        }
        //接收回调事件
        if (event instanceof Event_Common) {
            Object obj = event.getSource();
            // Only callbacks whose params carry from=lbpm go on to updateByCallback;
            // buildParamsMap adds that same marker to "send" maps.
            if (DING_CARD_CALL_BACK.equals(obj)) {
                Event_Common _event = (Event_Common) event;
                Map params = _event.getParams();
                if (params != null && params.containsKey("from") && "lbpm".equals(params.get("from"))) {
                    this.updateByCallback(params);
                }
            }
        } else if ((Object) event instanceof ProcessFinishedEvent ||
                (Object) event instanceof ProcessDiscardEvent ||
                (Object) event instanceof Event_BeforeProcessDelete) {
            // Finished and discarded events carry the main model as their source, and sources that
            // are not models are skipped.
            if (!(event.getSource() instanceof IBaseModel)) {
                return;
            }
            //默认显示"已结束"
            String text = DING_CARD_STATUS_ENDED;
            IBaseModel baseMode = (IBaseModel) event.getSource();
            if ((Object) event instanceof ProcessDiscardEvent) {
                text = DING_CARD_STATUS_ABANDONED;
            } else if ((Object) event instanceof Event_BeforeProcessDelete) {
                text = DING_CARD_STATUS_DELETED;
                // A delete event carries the process instead, so the main model is loaded by the
                // process's fdModelId and fdModelName; if the lookup fails, the error is logged,
                // baseMode stays null and no card update is sent.
                LbpmProcess process = (LbpmProcess) event.getSource();
                try {
                    baseMode = this.getBaseDao().findByPrimaryKey(process.getFdModelId(), process.getFdModelName(), true);
                } catch (Exception e) {
                    baseMode = null;
                    logger.error("发布钉钉卡片失败", e);
                }

            }
            // With a null context the flyBook event carries only privateData, and without a users
            // list the map has no users key.
            if (baseMode != null) {
                //更新流程状态
                this.updateToSendCard(null, this.buildParamsMap(baseMode, null, null, text));
            }
        }
    }

    /**
     * Expects params holding userid, fdModelId, fdModelName and an action JSONObject with
     * operationType, fdActivityType and fdTaskId. Any exception, including a missing key, is
     * caught and logged, so a failed callback never reaches the publisher.
     */
    @Override
    public void updateByCallback(Map params) {
        try {
            String userId = params.get("userid").toString();
            //切换为回调用户执行操作
            backgroundAuthService.switchUserById(userId, new Runner() {
                @Override
                public Object run(Object parameter) throws Exception {
                    JSONObject object = (JSONObject) params.get("action");
                    String fdModelId = params.get("fdModelId").toString();
                    String fdModelName = params.get("fdModelName").toString();
                    String operationType = object.optString("operationType");
                    String fdActivityType = object.optString("fdActivityType");
                    String fdTaskId = object.optString("fdTaskId");
                    // fdModelId is passed as the process id, and buildParam loads the process
                    // instance with it.
                    JSONObject _params = buildParam(operationType, fdModelId, fdTaskId);
                    // Null means a refuse with no node to return to, and then the operation is
                    // skipped without any message.
                    if (_params == null) {
                        return null;
                    }
                    // The JSON text of _params becomes the operation's parameter string.
                    OperationParameters operParameters = new OperationParameters(fdModelId, operationType, fdActivityType, fdTaskId, _params.toString());
                    ExecuteParameters exeParameters = new ExecuteParameters(fdModelName, fdModelId);
                    processExecuteService.execute(operParameters, exeParameters, null);
                    return null;
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("钉钉卡片回调失败", e);
        }
    }

    /**
     * 构造卡片回调的操作参数，驳回时无可驳回节点返回null
     */
    private JSONObject buildParam(String operationType, String processId, String taskId) throws Exception {
        JSONObject _params = new JSONObject();
        //通知方式
        _params.put("notifyType", new LbpmBaseInfo().getDefaultNotifyType());
        //卡片回复标识
        _params.put("auditNoteFrom", "11");
        if ("handler_superRefuse".equals(operationType) || "handler_refuse".equals(operationType)) {
            ProcessInstanceInfo processInstanceInfo = processExecuteService.load(processId);
            if (processInstanceInfo != null) {
                //驳回相关逻辑
                ProcessServiceManager processServiceManager = (ProcessServiceManager) SpringBeanUtil.getBean("lbpmProcessServiceManager");
                // The workitem for taskId must exist, because its fact node id selects both the
                // refuse rule and the source node definition.
                LbpmWorkitem workItem = accessManager.get(LbpmWorkitem.class, taskId);
                IBaseModel mainModel = processServiceManager.getMainModelPerstenceService().findByPrimaryKey(processId, processInstanceInfo.getProcessInstance().getFdModelName(), true);
                RefuseRule rule = RefuseRule.getInstance(workItem.getFdNode().getFdFactNodeId(), processInstanceInfo, mainModel, processServiceManager);
                List<String> rejectIds = null;
                // Super refuse and common refuse each compute their own list of candidate target
                // nodes.
                if ("handler_superRefuse".equals(operationType)) {
                    //超级驳回部分
                    rejectIds = rule.calculateSuperRefuseToNodeIdList();
                } else {
                    //普通驳回部分
                    rejectIds = rule.calculateCommonRefuseToNodeIdList();
                }
                if (rejectIds == null || rejectIds.isEmpty()) {
                    return null;
                }
                // This starting value is replaced on every path below.
                String jumpToNodeId = "N2";
                NodeDefinition source = processInstanceInfo.getProcessDefinitionInfo().getDefinition().findActivity(workItem.getFdNode().getFdFactNodeId());
                /**
                 * 跳转节点
                 */
                String deRefuseNodeIds = null;
                if (source instanceof ReviewNode) {
                    deRefuseNodeIds = ((ReviewNode) source).getDeRefuseNodeIds();
                }
                // Targets configured on a review node come first: for "N3;N5" the jump goes to
                // "N3".
                if (StringUtil.isNotNull(deRefuseNodeIds)) {
                    jumpToNodeId = deRefuseNodeIds.split(";")[0];
                } else {
                    // Otherwise the global default decides. For rejectIds ["N1","N3"], "true"
                    // picks the last entry, "N3", and any other value picks the first, "N1".
                    String defaultReject = new LbpmSettingDefault().getIsRefuseToPrevNodeDefault();
                    if ("true".equals(defaultReject)) {
                        // 是否直接驳回上一处理人开关设置-开启时
                        jumpToNodeId = rejectIds.get(rejectIds.size() - 1);
                    } else {
                        // 是否直接驳回上一处理人开关设置-关闭时
                        jumpToNodeId = rejectIds.get(0);
                    }
                }
                _params.put("jumpToNodeId", jumpToNodeId);
                //驳回文本
                LbpmUsageContent lbpmUsageContent = new LbpmUsageContent();
                // The refuse text is taken in the user's language, with the single-language
                // default as the fallback.
                String value = MultiLangTextGroupTag.getValueByUserLang(
                        lbpmUsageContent.getDefaultUsageContent_refuse4Lang(),
                        lbpmUsageContent
                                .getDefaultUsageContent_refuse());
                String rejectAudit = filtersContentString(value);
                // The value "&nbsp;" counts as empty, so the fallback resource text is used as the
                // audit note.
                if (StringUtil.isNull(rejectAudit)) {
                    rejectAudit = ResourceUtil.getString("lbpmperson.op.fastreject", "sys-lbpmperson");
                }
                _params.put("auditNote", rejectAudit);
            }
        }
        return _params;
    }

    /**
     * Turns "&nbsp;" into an empty string; any other value, null included, is returned unchanged.
     */
    private String filtersContentString(String str) {
        if ("&nbsp;".equals(str)) {
            return "";
        }
        return str;
    }

    /**
     * Sends new cards to the handlers just assigned to a manual node. It returns early when the
     * handler list is empty, the node is not manual or there is no workitem. Person ids are worked
     * out now, but the map and buttons are built only when the transaction commits, so
     * buildHandlerInfo reloads a process that already holds the new workitems.
     */
    @Override
    public void updateToSendCard(TaskExecutionContext context, List<SysOrgElement> handlers) throws Exception {
        if (ArrayUtil.isEmpty(handlers)) {
            return;
        }
        if (context.getNodeDefinition() instanceof AbstractManualNode) {
            if (context.getWorkitem() == null) {
                return;
            }
            //事务提交后向新处理人发布卡片
            List<String> users = context.getServiceManager().getOrgParseService().expandToPersonIds(handlers);
            multicaster.attatchEvent(new EventOfTransactionCommit(""),
                    new IEventCallBack() {
                        @SuppressWarnings("unused")
                        @Override
                        public void execute(ApplicationEvent event) throws Throwable {
                            // Method "send" adds from=lbpm and makes buildHandlerInfo give each
                            // user at least the "去处理" status, even when no workitem of theirs is
                            // found.
                            Map<String, Object> params = buildParamsMap(context.getMainModel(), users, "send", null);
                            //构造用户可用操作信息
                            buildHandlerInfo(context, users, params);
                            updateToSendCard(context, params);
                        }
                    });
        }
    }

    @Override
    public void updateToSendCard(TaskExecutionContext context) throws Exception {
        if ((context.getTask() instanceof LbpmWorkitem)) {
            if (context.getWorkitem().getFdExpecter() == null) {
                return;
            }
            //拥有待办任务的处理人
            List handlers = new ArrayList<>();
            handlers.add(context.getWorkitem().getFdExpecter());
            List<String> users = context.getServiceManager().getOrgParseService().expandToPersonIds(handlers);
            if (ArrayUtil.isEmpty(users)) {
                return;
            }
            String text = DING_CARD_STATUS_PROCESSED;
            if (context.getProcessInstance().getTempData().containsKey(DING_CARD_MESSAGE_KEY)) {
                text = context.getProcessInstance().getTempData().get(DING_CARD_MESSAGE_KEY).toString();
            }
            //流程操作动作不为空，更新不同用户的卡片操作按钮信息，即处理人虽然相同，但他们的卡片信息不同
            Map<String, Object> params = buildParamsMap(context.getMainModel(), users, null, text);
            // exceptSelf makes buildHandlerInfo look only at current nodes other than this one, so
            // the same people get buttons for any other node still waiting on them.
            params.put("exceptSelf", true);
            buildHandlerInfo(context, users, params);
            updateToSendCard(context, params);
        }
    }

    /**
     * 统一更新卡片逻辑，内部发送回调事件给监听
     *
     * @param context
     * @param params
     */
    @Override
    public void updateToSendCard(AbstractExecutionContext context, Map<String, Object> params) {
        publisher.publishEvent(new Event_Common(DING_CARD_CALL, params));
        //发布飞书卡片信息
        updateToSendFlyBookCard(context, params);
    }

    /**
     * 发布飞书卡消息
     */
    public void updateToSendFlyBookCard(AbstractExecutionContext context, Map<String, Object> params) {
        Map<String, Object> flyBookParams = new HashMap<>();
        IBaseModel baseModel = (IBaseModel) params.get("mainModel");
        String templateModelName = "";
        SysCfgFlowDef sysCfgFlowDef = LbpmTemplateUtil.getSysCfgFlowDef(
                ModelUtil.getModelClassName(baseModel));
        if (sysCfgFlowDef != null) {
            templateModelName = sysCfgFlowDef.getTemplateModelName();
        }
        // The messageType key is stored only inside the branch, where it takes the context's
        // notifyType, so an event without a context carries just privateData.
        String messageType = "todo";
        if(context != null) {
            messageType = context.getNotifyType();
            flyBookParams.put("messageType", messageType);
            flyBookParams.put("processInstanceId", baseModel.getFdId());
            flyBookParams.put("templateModelName", templateModelName);
            // A non-null context must also have a node instance, whose type, id and fact name
            // describe the card's node.
            String nodeType = context.getNodeInstance().getFdNodeType();
            flyBookParams.put("nodeType", nodeType);
            flyBookParams.put("nodeHandlers", params.get("users"));
            flyBookParams.put("nodeId", context.getNodeInstance().getFdId());
            flyBookParams.put("nodeName", context.getNodeInstance().getFdFactNodeName());
            TaskInstance taskInstance = context.getTask();
            // Task id, status and start date are added only for workitem tasks.
            if ((taskInstance instanceof LbpmWorkitem)) {
                LbpmWorkitem lbpmWorkitem = (LbpmWorkitem) taskInstance;
                flyBookParams.put("taskId", lbpmWorkitem.getFdId());
                flyBookParams.put("taskStatus", lbpmWorkitem.getFdStatus());
                flyBookParams.put("taskCreateTime", lbpmWorkitem.getFdStartDate());
            }
        }
        flyBookParams.put("privateData", params.get("privateData"));
        publisher.publishEvent(new Event_Common(FLYBOOK_CARD_CALL, flyBookParams));
    }

    /**
     * 根据流程事件更新卡片状态
     *
     * @param execution
     * @param parameter
     * @throws Exception
     */
    @Override
    public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
        // Each branch picks the users and a status text, and a null user list leaves the map
        // without a users key.
        EngineEvent event = execution.getEvent();
        if (event instanceof LbpmDrafterReturnEvent) {
            //文档撤销
            updateToSendCard(execution, this.buildParamsMap(execution.getMainModel(), null, null, DING_CARD_STATUS_UNDONE));
        } else if (event instanceof NodeSuspendOperationEvent
                || event instanceof AdminNodeSuspendOperationEvent
                || event instanceof NodeResumeOperationEvent
                || event instanceof AdminNodeResumeOperationEvent) {
            //流程暂停 内部人员非管理员操作 或管理员，影响节点任务待办（未处理和处理中仍是待办）
            Map<String, Object> paramInfo = new HashMap<>();
            // The active expecter logs of this node, matched by process id and fact node id, give
            // its current handlers.
            paramInfo.put("fdProcessId", execution.getProcessInstance().getFdId());
            paramInfo.put("fdFactId", execution.getNodeDefinition().getId());
            paramInfo.put("fdIsActive", Boolean.TRUE);
            List<LbpmExpecterLog> logs = accessManager.find("LbpmExpecterLog.findLogByNodeFactIdAndActive", paramInfo);
            List<SysOrgElement> elements = logs.stream().map(LbpmExpecterLog::getFdHandler).collect(Collectors.toList());
            List<String> users = execution.getServiceManager().getOrgParseService().expandToPersonIds(elements);
            // A resume rebuilds each user's buttons. A suspend only shows a status: "去处理" for a
            // handler suspend and "处理中" for an admin suspend.
            if (event instanceof NodeResumeOperationEvent
                    || event instanceof AdminNodeResumeOperationEvent) {
                Map<String, Object> params = this.buildParamsMap(execution.getMainModel(), users, null, null);
                buildHandlerInfo(execution, users, params);
                updateToSendCard(execution, params);
            } else {
                String text = DING_CARD_STATUS_TODO;
                if (event instanceof AdminNodeSuspendOperationEvent) {
                    text = DING_CARD_STATUS_PROCESSING;
                }
                updateToSendCard(execution, this.buildParamsMap(execution.getMainModel(), users, null, text));
            }
        } else if (event instanceof ProcessSuspendOperationEvent
                || event instanceof ProcessResumeOperationEvent) {
            //流程暂停 内部人员非管理员操作 或管理员，对文档状态影响（未处理和处理中仍是处理中）
            Map<String, Object> paramInfo = new HashMap<>();
            paramInfo.put("fdProcessId", execution.getProcessInstance().getFdId());
            paramInfo.put("fdIsActive", Boolean.TRUE);
            // Unlike the node query, this process-wide query returns the handlers directly rather
            // than logs.
            List<SysOrgElement> elements = accessManager.find("LbpmExpecterLog.findHandlersByProcessIdAndActive", paramInfo);
            List<String> users = execution.getServiceManager().getOrgParseService().expandToPersonIds(elements);
            if (event instanceof ProcessResumeOperationEvent) {
                Map<String, Object> params = this.buildParamsMap(execution.getMainModel(), users, null, null);
                buildHandlerInfo(execution, users, params);
                updateToSendCard(execution, params);
            } else {
                updateToSendCard(execution, this.buildParamsMap(execution.getMainModel(), users, null, DING_CARD_STATUS_PROCESSING));
            }
        } else if ((Object) event instanceof AdminOperationExecutionEvent) {
            AdminOperationExecutionEvent aEvent = (AdminOperationExecutionEvent) (Object) event;
            String operationType = aEvent.getParameters().getOperationType();
            // Only admin_retry is handled here: first a general "已处理" update with no users, then
            // per-user buttons for every active handler of the process.
            if ("admin_retry".equals(operationType)) {
                //流程执行重试，流程状态：已处理
                updateToSendCard(execution, this.buildParamsMap(execution.getMainModel(), null, null, DING_CARD_STATUS_PROCESSED));
                Map<String, Object> paramInfo = new HashMap<>();
                paramInfo.put("fdProcessId", execution.getProcessInstance().getFdId());
                paramInfo.put("fdIsActive", Boolean.TRUE);
                List<SysOrgElement> elements = accessManager.find("LbpmExpecterLog.findHandlersByProcessIdAndActive", paramInfo);
                List<String> users = execution.getServiceManager().getOrgParseService().expandToPersonIds(elements);
                Map<String, Object> params = this.buildParamsMap(execution.getMainModel(), users, null, null);
                buildHandlerInfo(execution, users, params);
                updateToSendCard(execution, params);
            }
        }
    }

    /**
     * @param baseModel
     * @param users
     * @param method:发布模板必填字段（send或update）不传 默认为update
     * @param text
     * @return
     */
    @Override
    public Map<String, Object> buildParamsMap(IBaseModel baseModel, List<String> users, String method, String text) {
        method = StringUtil.isNull(method) ? DING_CARD_METHOD_UPDATE : method;
        //默认已处理
        text = StringUtil.isNull(text) ? DING_CARD_STATUS_PROCESSED : text;
        Map<String, Object> params = new HashMap<>();
        //发布类型：send、发布；update：更新
        params.put("method", method);
        if (DING_CARD_METHOD_SEND.equals(method)) {
            params.put("from", "lbpm");
        }
        params.put("mainModel", baseModel);
        //预览卡片通用标题
        params.put("title", LbpmTemplateUtil.getDocSubject(baseModel));
        // This is the same object that buildHandlerInfo later extends with a handler entry and
        // that the flyBook event passes on.
        JSONObject privateData = new JSONObject();
        JSONObject other = new JSONObject();
        other.put("showStatus", "Y");
        other.put("showStatus_text", text);
        //预览卡片的通用内容（流程状态：去处理、处理中、已处理、已结束等）
        privateData.put("other", other);
        params.put("privateData", privateData);
        if (!ArrayUtil.isEmpty(users)) {
            params.put("users", users);
        }
        return params;
    }

    /**
     * 附加个性化操作按钮所需数据，获取用户操作列表
     * 1.根据userId切换用户
     * 2.从用户的待办操作列表获取用户在不同节点的不同操作信息（同意、不同意等）
     *
     * @param context
     * @param users
     * @param params
     */
    @Override
    public void buildHandlerInfo(AbstractExecutionContext context, List<String> users, Map<String, Object> params) throws Exception {
        JSONObject handlerInfos = new JSONObject();
        for (String userId : users) {
            backgroundAuthService.switchUserById(userId, new Runner() {
                @Override
                public Object run(Object parameter) throws Exception {
                    // Loaded inside the switched identity so that the operation list below belongs
                    // to this user.
                    ProcessInstanceInfo processInstanceInfo = processExecuteService.load(context.getProcessInstance().getFdId());
                    if (processInstanceInfo != null) {
                        // Temp data is removed from each current workitem first, so the operation
                        // lookups below begin without it.
                        processInstanceInfo.getCurrentWorkitems().forEach(workitemInstance -> {
                            TempDataAccess.removeTempData((LbpmWorkitem) workitemInstance);
                        });
                    }
                    JSONObject _handler = new JSONObject();
                    if (processInstanceInfo != null) {
                        boolean isExit = false;
                        List<NodeInstanceInfo> nodeInfos = processInstanceInfo.getCurrentNodeInfos();
                        // With exceptSelf, only the current nodes other than the context node are
                        // kept; without it, only the context node is kept.
                        if (params.containsKey("exceptSelf")) {
                            nodeInfos = nodeInfos.stream().filter(nodeInfo -> {
                                return !context.getNodeDefinition().
                                        getId().equals(nodeInfo.getNodeInstance().getFdFactNodeId());
                            }).collect(Collectors.toList());
                        } else {
                            nodeInfos = nodeInfos.stream().filter(nodeInfo -> {
                                return context.getNodeDefinition().
                                        getId().equals(nodeInfo.getNodeInstance().getFdFactNodeId());
                            }).collect(Collectors.toList());
                        }

                        // At most one node with workitems is examined, because isExit is set after
                        // its first workitem and then ends this loop.
                        for (NodeInstanceInfo nodeInfo : nodeInfos) {
                            NodeDefinition definition = nodeInfo.getNodeDefinitionInfo().getDefinition();
                            if (!(definition instanceof AbstractManualNode)) {
                                continue;
                            }
                            AbstractManualNode _manualNode = (AbstractManualNode) definition;

                            List<WorkitemInstanceInfo> workitemInstanceInfos = nodeInfo.getHandlerWrokitemInfos();
                            for (WorkitemInstanceInfo workitemInstanceInfo : workitemInstanceInfos) {
                                // Buttons are built only when the node turns on at least one fast
                                // action.
                                if (_manualNode.isCanFastReview() || _manualNode.isCanFastReject() ||
                                        _manualNode.isCanAssignPass() || _manualNode.isCanAssignBack()) {
                                    //不区分多人处理
                                    List<OperationInfo> operations = operationInfo.getWorkitemOperationInfos(workitemInstanceInfo);
                                    for (OperationInfo operation : operations) {
                                        // Each operation type is gated by a node switch: pass and
                                        // sign by fast review, refuse and super refuse by fast
                                        // reject, assignPass by assign pass, and assignRefuse by
                                        // assign back.
                                        if (("handler_pass".equals(operation.getType()) && _manualNode.isCanFastReview()) ||
                                                ("handler_sign".equals(operation.getType()) && _manualNode.isCanFastReview()) ||
                                                ("handler_refuse".equals(operation.getType()) && _manualNode.isCanFastReject()) ||
                                                ("handler_superRefuse".equals(operation.getType()) && _manualNode.isCanFastReject()) ||
                                                ("handler_assignPass".equals(operation.getType()) && _manualNode.isCanAssignPass()) ||
                                                ("handler_assignRefuse".equals(operation.getType()) && _manualNode.isCanAssignBack())) {
                                            _handler.put(operation.getType(), "Y");
                                            _handler.put(operation.getType() + "_text", operation.getName());
                                        }
                                    }
                                    // When both refuse kinds are offered, only the super refuse
                                    // button is kept.
                                    if (_handler.containsKey("handler_superRefuse") && _handler.containsKey("handler_refuse")) {
                                        _handler.remove("handler_refuse");
                                        _handler.remove("handler_refuse_text");
                                    }
                                    if (!_handler.isEmpty()) {
                                        // These are the same keys that updateByCallback reads from
                                        // a callback's action.
                                        _handler.put("fdTaskId", workitemInstanceInfo.getWorkitem().getFdId());
                                        _handler.put("fdActivityType", workitemInstanceInfo.getWorkitem().getFdActivityType());
                                    }
                                }
                                //不论节点是否有页面配置操作，都显示“去处理”
                                //存在用户待办信息，下面的都只更新 去处理
                                isExit = true;
                                // Example: with two workitems, if the first allows no gated
                                // operation the loop goes on, and if the second yields
                                // handler_pass the loop stops with a pass button.
                                if (!_handler.isEmpty()) {
                                    break;
                                }
                            }
                            if (isExit) {
                                break;
                            }
                        }

                        // A user with no buttons still gets "去处理" if a workitem was found for them
                        // here, or on any "send".
                        if (_handler.isEmpty() && (isExit || "send".equals(params.get("method")))) {
                            _handler.put("showStatus", "Y");
                            _handler.put("showStatus_text", DING_CARD_STATUS_TODO);
                        }
                        if (!_handler.isEmpty()) {
                            handlerInfos.put(userId, _handler);
                        }
                        return null;

                    }
                    return null;
                }
            }, null);
        }
        // Entries are keyed by user id and added under privateData.handler only if at least one
        // user got an entry.
        if (!handlerInfos.isEmpty()) {
            JSONObject privateData = (JSONObject) params.get("privateData");
            privateData.put("handler", handlerInfos);
        }
    }

    public void setProcessExecuteService(ProcessExecuteService processExecuteService) {
        this.processExecuteService = processExecuteService;
    }

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    public void setBackgroundAuthService(IBackgroundAuthService backgroundAuthService) {
        this.backgroundAuthService = backgroundAuthService;
    }

    public void setEventMulticaster(IEventMulticaster multicaster) {
        this.multicaster = multicaster;
    }

}
