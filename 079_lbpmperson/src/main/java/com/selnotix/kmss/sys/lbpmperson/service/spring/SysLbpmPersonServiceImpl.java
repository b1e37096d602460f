/*
 * Runs bulk fast approval or rejection over a set of workflow processes. approveAll calls
 * approveOne once per process id, each inside its own new transaction, so a failure in one process
 * is rolled back and logged without stopping the rest. approveOne walks the current nodes of the
 * loaded process instance and skips nodes that do not qualify. For the first qualifying node it
 * checks which operations the first handler workitem offers, then delegates to passHandle or
 * rejectHandle. Both handlers build an audit note with fallbacks and submit the operation through
 * the execute service as JSON parameters.
 */
package com.selnotix.kmss.sys.lbpmperson.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.WorkitemInstanceInfo;
import com.selnotix.kmss.sys.lbpmperson.service.ISysLbpmPersonService;
import com.selnotix.kmss.sys.lbpmservice.node.reviewnode.ReviewNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.rules.RefuseRule;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmUsageContent;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.InternalLbpmProcessOperationInfo;
import com.selnotix.kmss.sys.lbpmservice.taglib.MultiLangTextGroupTag;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionStatus;

public class SysLbpmPersonServiceImpl extends BaseServiceImp implements
        ISysLbpmPersonService {
    private static final Log logger = LogFactory.getLog(SysLbpmPersonServiceImpl.class);
    /**
     * The three engine beans are looked up through SpringBeanUtil when the instance is
     * constructed, so they must already be registered in the Spring context by then.
     */
    protected AccessManager accessManager = (AccessManager) SpringBeanUtil.getBean("accessManager");
    private ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
    /**
     * Shared across calls and used only to list the operations a given workitem currently offers.
     */
    private final InternalLbpmProcessOperationInfo operationInfo = new InternalLbpmProcessOperationInfo();
    ProcessServiceManager processServiceManager = (ProcessServiceManager) SpringBeanUtil.getBean("lbpmProcessServiceManager");

    /**
     * 批量单代办审批操作
     * 
     * @param processIds
     *            流程ID数组
     * @param opType
     *            批量审批操作类型：refuse为驳回，pass通过
     * @param usageContent
     *            审批意见
     */
    @Override
    public void approveAll(String[] processIds, String opType,
            String usageContent) throws Exception {

        // An empty array does nothing; each id is handled independently of the others.
        for (String processId : processIds) {
            // A fresh transaction per process means the commit or rollback below covers only this
            // id's work, not the whole batch.
            TransactionStatus status = TransactionUtils.beginNewTransaction();
            try {
                approveOne(processId, opType, usageContent);
                TransactionUtils.commit(status);
            } catch (Exception e) {
                if (status != null) {
                    TransactionUtils.rollback(status);
                }
                // The exception is logged and swallowed, so approveAll returns normally even when
                // individual processes fail.
                logger.error("批量审批 流程id：" + processId + " 操作：" + opType + "时出现异常", e);
            }
        }
    }

    @Override
    public void approveOne(String processId, String opType, String usageContent)
            throws Exception {
        // The persisted process record supplies the model name, model id and process id that both
        // handlers need.
        LbpmProcess process = accessManager.get(LbpmProcess.class,
                processId);
        ProcessInstanceInfo processInstanceInfo = processExecuteService.load(processId);
        List<NodeInstanceInfo> nodeinfos = processInstanceInfo.getCurrentNodeInfos();
        //会签节点只处理第一个人
        for (NodeInstanceInfo nodeinfo : nodeinfos) {
            List<WorkitemInstanceInfo> workitemInstanceInfos = nodeinfo.getHandlerWrokitemInfos();
            // Nodes without handler workitems offer nothing to act on, so the loop moves to the
            // next current node.
            if (workitemInstanceInfos == null
                    || workitemInstanceInfos.size() == 0) {
                continue;
            }
            NodeDefinition nodeDef = nodeinfo.getNodeDefinitionInfo().getDefinition();
            // 需要判断当前节点是否是可以批量审批
            if (nodeDef instanceof AbstractManualNode) {
                AbstractManualNode manualNode = (AbstractManualNode) nodeDef;
                // Stays false for any opType other than "pass" or "refuse", so a manual node with
                // an unknown opType is skipped here.
                boolean nendContinue = false;
                if ("pass".equals(opType) && manualNode.isCanFastReview()) {
                    nendContinue = true;
                } else if ("refuse".equals(opType)
                        && manualNode.isCanFastReject()) {
                    nendContinue = true;
                }

                if (!nendContinue) {
                    logger.warn("忽略操作：流程" + processId + "当前节点[" + nodeDef.getName()
                            + "." + nodeDef.getId() + "]不是快速审批节点，忽略该流程的快速审批操作");
                    continue;
                }
            }
            // Only index 0 is used, so the workitems of any other handlers on the same node are
            // left untouched.
            WorkitemInstanceInfo workitemInstanceInfo = workitemInstanceInfos.get(0);
            WorkitemInstance workitemInstance = workitemInstanceInfo.getWorkitem();
            List<OperationInfo> workitemOperations = operationInfo
                    .getWorkitemOperationInfos(workitemInstanceInfo);

            // "handler_pass" is tried first; "handler_sign" is used only when the workitem does
            // not offer a plain pass.
            if ("pass".equals(opType)) {
                if (checkHasOp(workitemOperations, "handler_pass")) {
                    boolean exeOp = passHandle(process, "handler_pass",
                            usageContent, workitemInstance);
                    if (!exeOp)
                        continue;
                } else {
                    if (checkHasOp(workitemOperations, "handler_sign")) {// 处理会签通过
                        boolean exeOp = passHandle(process, "handler_sign",
                                usageContent, workitemInstance);
                        if (!exeOp)
                            continue;
                    } else
                        continue;
                }
            } else if ("refuse".equals(opType)) {
                //特权拒绝需要先处理
                if (checkHasOp(workitemOperations, "handler_superRefuse")) {
                    boolean exeOp = rejectHandle(process,
                            "handler_superRefuse", usageContent,
                            processInstanceInfo, nodeinfo, workitemInstance);
                    if (!exeOp)
                        continue;//没有可驳回的节点，处理下一个节点
                } else {
                    if (checkHasOp(workitemOperations, "handler_refuse")) {
                        boolean exeOp = rejectHandle(process, "handler_refuse",
                                usageContent, processInstanceInfo, nodeinfo,
                                workitemInstance);
                        if (!exeOp)
                            continue;
                    } else {
                        continue;
                    }
                }
            } else {
                continue;
            }

            // Reached only after an operation has executed, so at most one node per process is
            // acted on by a single call.
            break;
        }

    }

    /**
     * 处理驳回操作
     */
    private boolean rejectHandle(LbpmProcess process, String opType,
            String usageContent, ProcessInstanceInfo info,
            NodeInstanceInfo nodeinfo, WorkitemInstance workitemInstance)
            throws Exception {
        String processId = process.getFdId();
        ExecuteParameters exeParameters = new ExecuteParameters(
                process.getFdModelName(), processId);
        LbpmUsageContent lbpmUsageContent = new LbpmUsageContent();

        // The main business model is loaded only to build the refuse rule below.
        IBaseModel mainModel = processServiceManager
                .getMainModelPerstenceService().findByPrimaryKey(
                        process.getFdModelId(), process.getFdModelName(), true);
        // The rule is built from the node instance's fact node id, which also identifies the
        // source node looked up further down.
        RefuseRule rule = RefuseRule
                .getInstance(nodeinfo.getNodeInstance().getFdFactNodeId(),
                        info, mainModel, processServiceManager);

        // The privileged refuse and the common refuse use different target lists, chosen by the
        // operation type passed in.
        List<String> rejectIds = null;
        if ("handler_superRefuse".equals(opType)) {
            rejectIds = rule.calculateSuperRefuseToNodeIdList();
        } else {
            rejectIds = rule.calculateCommonRefuseToNodeIdList();
        }
        // A false result tells approveOne to try the next current node instead of stopping.
        if (rejectIds == null || rejectIds.isEmpty()) {
            return false;
        }
        // This initial value is overwritten in every branch of the block below.
        String jumpToNodeId = "N2";
        {
            // Resolves the definition of the node being refused from, so its configured refuse
            // targets can be read.
            NodeDefinition source = info.getProcessDefinitionInfo()
                    .getDefinition().findActivity(
                            nodeinfo.getNodeInstance().getFdFactNodeId());
            String deRefuseNodeIds = null;
            if (source instanceof ReviewNode) {
                deRefuseNodeIds = ((ReviewNode) source).getDeRefuseNodeIds();
            }
            // A review node's configured refuse targets take priority and may not be in rejectIds;
            // only the first id is used, e.g. "N3;N5" gives "N3".
            if (StringUtil.isNotNull(deRefuseNodeIds)) {
                jumpToNodeId = deRefuseNodeIds.split(";")[0];
            } else {
                String defaultReject = new LbpmSettingDefault()
                        .getIsRefuseToPrevNodeDefault();
                // When the default setting is "true", the last entry of rejectIds is chosen,
                // otherwise the first; for [N2, N4, N5] that gives N5 or N2.
                if ("true".equals(defaultReject)) {
                    jumpToNodeId = rejectIds.get(rejectIds.size() - 1);
                } else {
                    jumpToNodeId = rejectIds.get(0);
                }
            }
        }

        JSONObject params = new JSONObject();
        String value = usageContent;
        // Note fallback order is the caller's text, then the user-language default refuse note,
        // then the module's fast-reject resource string. A lone "&nbsp;" counts as empty at each
        // step.
        if (StringUtil.isNull(value)) {
            value = MultiLangTextGroupTag.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent_refuse4Lang(),
                    lbpmUsageContent.getDefaultUsageContent_refuse());
        }
        value = filtersContentString(value);
        if (StringUtil.isNull(value)) {
            value = ResourceUtil.getString("lbpmperson.op.fastreject", "sys-lbpmperson");
        }
        // The note and the jump target travel together as one JSON string in the operation
        // parameters.
        params.put("auditNote", value);
        params.put("jumpToNodeId", jumpToNodeId);
        // The activity type and id of the chosen workitem tell the engine which workitem performs
        // the operation.
        OperationParameters operParameters = new OperationParameters(processId,
                opType, workitemInstance.getFdActivityType(),
                workitemInstance.getFdId(), params.toString());

        // Any exception from the engine propagates to approveOne and from there to the transaction
        // handling in approveAll.
        processExecuteService.execute(operParameters, exeParameters, null);
        // Once execute returns, the refuse counts as done and approveOne stops scanning nodes.
        return true;

    }

    /**
     * 处理批量通过操作
     */
    private boolean passHandle(LbpmProcess process, String opType,
            String usageContent, WorkitemInstance workitemInstance)
            throws Exception {
        String processId = process.getFdId();
        ExecuteParameters exeParameters = new ExecuteParameters(
                process.getFdModelName(), processId);
        // Provides the language-specific and plain default approval notes used when the caller
        // gave no text.
        LbpmUsageContent lbpmUsageContent = new LbpmUsageContent();
        JSONObject params = new JSONObject();
        String value = usageContent;
        // The fallback order matches rejectHandle, but it uses the approval defaults and the
        // "lbpmperson.op.fastapprove" resource key.
        if (StringUtil.isNull(value)) {
            value = MultiLangTextGroupTag.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent4Lang(),
                    lbpmUsageContent.getDefaultUsageContent());
        }
        value = filtersContentString(value);
        if (StringUtil.isNull(value)) {
            value = ResourceUtil.getString("lbpmperson.op.fastapprove", "sys-lbpmperson");
        }
        params.put("auditNote", value);
        // Unlike a refuse, no jumpToNodeId is sent, so the engine routes the pass by its own
        // rules.
        OperationParameters operParameters = new OperationParameters(processId,
                opType, workitemInstance.getFdActivityType(),
                workitemInstance.getFdId(), params.toString());

        processExecuteService.execute(operParameters, exeParameters, null);
        // Returns true whenever execute completes without throwing.
        return true;

    }

    /*
     * 审批意见仅为&nbsp;时视为空
     */
    private String filtersContentString(String content) {
        // Exact match only, so "&nbsp;" followed by other text is kept unchanged.
        if ("&nbsp;".equals(content)) {
            // Returning empty lets the callers' following isNull check fall through to the
            // resource string.
            return "";
        }
        return content;
    }

    /**
     * Linear scan with exact, case-sensitive type matching; an empty list yields false, which
     * makes approveOne skip the node.
     */
    private boolean checkHasOp(List<OperationInfo> workitemOperations,
            String opType) {
        for (OperationInfo operationInfo : workitemOperations) {
            if (opType.equals(operationInfo.getType())) {
                return true;
            }
        }
        return false;
    }
}
