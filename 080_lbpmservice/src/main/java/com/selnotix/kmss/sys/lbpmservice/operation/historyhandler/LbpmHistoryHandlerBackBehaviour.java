/*
 * Runs the withdraw ("back") operation for a person who has already handled a node, and decides
 * whether that operation is offered at all. It looks up an LbpmTempOrg record that grants the
 * current user withdrawal rights for this execution, or for its concurrent parent execution. From
 * that record it picks a BackOperator strategy, either from the current manual node's process type
 * or from the earlier node the record names. execute and getExecuteResult take the operator from a
 * per-execution cache filled by the first call, so both use the same instance. Audit notes are
 * saved under an action key that changes when the caller asks to keep audit notes.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.OrgTemporaryStore;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

public class LbpmHistoryHandlerBackBehaviour extends AbstractManualOperationBehaviour {

    /**
     * Temp-parameter key for the BackOperator resolved during one execution; it is built from the
     * class name plus a suffix.
     */
    private final String BACK_OPERATE = LbpmHistoryHandlerBackBehaviour.class
            .getName()
            + ".BackOperater";

    /**
     * Queries the LbpmTempOrg records that decide who may withdraw and how; it is injected through
     * the setter.
     */
    private AccessManager accessManager;

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    protected OrgTemporaryStore orgTemporaryStore;

    public void setOrgTemporaryStore(OrgTemporaryStore orgTemporaryStore) {
        this.orgTemporaryStore = orgTemporaryStore;
    }

    /**
     * Uses the JSON form when multi-language support is on. Otherwise it returns the configured
     * operation name, or the back-operation resource key when no name is set.
     */
    protected String getActionInfoForOpinion(TaskExecutionContext context,
            OperationParameters parameters) {

        if (NodeInstanceUtils.isLangSuportEnabled()) {
            return getActionInfoForOpinion4Lang(context, parameters);
        }

        String operationName = getOperationName(parameters);
        if (StringUtil.isNotNull(operationName)) {
            return operationName;
        }
        return "sys-lbpmservice-operation-historyhandler:lbpmOperations.fdOperType.historyhandler.back";
    }

    /**
     * With operation type "back" and name "Withdraw", the result is
     * {"type":"opr","value":"back","def":"Withdraw"}. With an empty name, the plain resource key
     * is returned and the JSON is dropped.
     */
    protected String getActionInfoForOpinion4Lang(
            TaskExecutionContext context, OperationParameters parameters) {
        JSONObject opr = new JSONObject();
        opr.accumulate("type", "opr");
        opr.accumulate("value", parameters.getOperationType());
        String operationName = getOperationName(parameters);
        opr.accumulate("def", operationName);
        if (StringUtil.isNotNull(operationName)) {
            return opr.toString();
        }
        return "sys-lbpmservice-operation-historyhandler:lbpmOperations.fdOperType.historyhandler.back";
    }

    /**
     * Fixed pattern with {0} and {1} placeholders, followed after "%%" by two resource keys joined
     * by ";".
     */
    protected String getActionNameForOpinion(TaskExecutionContext context,
            OperationParameters parameters) {
        return "{0}-{1}%%sys-lbpmservice-operation-historyhandler:lbpmProcess.processor.identity.historyhandler"
                + ";"
                + "sys-lbpmservice-operation-historyhandler:lbpmOperations.fdOperType.historyhandler.back";
    }

    /**
     * Reuses the operator cached by execute when there is one. If no operator can be resolved,
     * getBackOperator throws OperationCheckFailureExcepiton.
     */
    protected ExecuteResult getExecuteResult(TaskExecutionContext context,
            OperationParameters parameters) {
        return getBackOperator(context).getExecuteResult(context, parameters);
    }

    public void checkData(OperationCheckerParameters checkParam,
            OperationParameters operParam)
            throws OperationCheckFailureExcepiton {

    }

    /**
     * The keep-audit-note flag is copied into temp parameters only when the key is present, so a
     * missing key leaves any earlier value untouched. The actual withdrawal is delegated to the
     * resolved operator.
     */
    public ExecuteResult execute(TaskExecutionContext context,
            OperationParameters parameters) throws Exception {
        net.sf.json.JSONObject paramObj = net.sf.json.JSONObject
                .fromObject(parameters.getParameter());
        if ((paramObj != null) && paramObj.containsKey("Back_keepAuditNote")) {
            if (paramObj.getBoolean("Back_keepAuditNote")) {
                context.getExecuteParameters().putTempParameters(
                        "Back_keepAuditNote", true);
            } else {
                context.getExecuteParameters().putTempParameters(
                        "Back_keepAuditNote", false);
            }
        }
        // Writes a fixed status text under this key in the process instance's temp data, replacing
        // any earlier value.
        context.getProcessInstance().getTempData().put("dingCardMessageKey",
                "已撤销");
        return getBackOperator(context).execute(context, parameters);
    }

    /**
     * The operation is offered only when the base checks pass, an operator can be resolved for the
     * current user, and the default-setting filter allows it. Resolution here bypasses the
     * BACK_OPERATE cache.
     */
    @Override
    protected boolean checkOperationInfo(
            OperationCheckerParameters checkParam) {
        if (!super.checkOperationInfo(checkParam)) {
            return false;
        }
        // Assumes the checked task is an LbpmNode; any other type fails the cast.
        LbpmNode node = (LbpmNode) checkParam.getTask();
        ProcessDefinition processDefinition = checkParam.getNodeDefinition()
                .getProcessDefinition();
        if (getBackOperator(node, checkParam.getNodeDefinition(),
                processDefinition, checkParam.getProcessParameters(),
                checkParam.getExecution()) != null
                && filterByDefaultSetting(checkParam.getTask())) {
            return true;
        }
        return false;
    }

    /**
     * Returns false only when the handler-back setting is "0" and some current workitem has a
     * history workitem with fdIsLook true. Example: with setting "0", workitems w1 and w2, and
     * only w2's history flagged, the result is false. With setting "1", the result is true without
     * any query.
     */
    private boolean filterByDefaultSetting(TaskInstance task) {
        try {
            if (!"0".equals(new LbpmSettingDefault().getHanderBackSetting())) {
                return true;
            }

            List<String> workitemId = new ArrayList<>();
            // A task that is not an LbpmNode leaves the id list empty, which allows withdrawal
            // below.
            if (task instanceof LbpmNode) {
                for (LbpmWorkitem item : ((LbpmNode) task)
                        .getFdWorkitems()) {
                    workitemId.add(item.getFdId());
                }
            }

            if (ArrayUtil.isEmpty(workitemId)) {
                return true;
            }

            Boolean isLook = false;
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setModelName(LbpmHistoryWorkitem.class.getName());
            hqlInfo.setSelectBlock("fdId");
            // The query only has to return at least one row, so selecting just fdId is enough.
            hqlInfo.setWhereBlock(
                    "fdId in (:fdId) and lbpmHistoryWorkitem.fdIsLook= :fdIsLook");
            hqlInfo.setParameter("fdIsLook", Boolean.TRUE);
            hqlInfo.setParameter("fdId", workitemId);
            IBaseDao baseDao = (IBaseDao) SpringBeanUtil
                    .getBean("KmssBaseDao");
            List findValue = baseDao.findValue(hqlInfo);
            if (!ArrayUtil.isEmpty(findValue)) {
                isLook = true;
            }

            if (!isLook) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * The first call resolves the operator, throws if the user cannot withdraw at this node, and
     * stores the result. Later calls in the same execution get the stored instance.
     */
    private BackOperator getBackOperator(TaskExecutionContext context) {
        BackOperator backOperater = (BackOperator) context
                .getExecuteParameters().getTempParameters(BACK_OPERATE);
        if (backOperater == null) {
            backOperater = getBackOperator(context.getNodeInstance(),
                    context.getNodeDefinition(),
                    context.getProcessDefinition(),
                    context.getProcessParameters(), context.getExecution());
            if (backOperater == null) {
                throw new OperationCheckFailureExcepiton(
                        "当前用户在节点["
                                + context.getNodeInstance().getFdFactNodeId()
                                + "]不能执行流程撤回");
            }
            context.getExecuteParameters().putTempParameters(BACK_OPERATE,
                    backOperater);
        }
        return backOperater;
    }

    /**
     * The lookup uses process id, orgType "Back_" plus the execution id (e.g. "Back_e5"), and the
     * current user's id. When Back_isInternal is "true", process type 0, 1 and 2 map to the
     * serial, single and all operators, and vote nodes are refused. Otherwise fdTaskType names the
     * earlier node to withdraw to.
     */
    private BackOperator getBackOperator(LbpmNode node,
            NodeDefinition nodeDefinition, ProcessDefinition processDefinition,
            ProcessParameters processParameters, Execution execution) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("processId", node.getFdProcess().getFdId());
        values.put("orgType", "Back_" + execution.getFdId());
        values.put("orgId", UserUtil.getUser().getFdId());
        List<LbpmTempOrg> orgs = accessManager
                .find("LbpmTempOrg.findByProcessIdAndTypeAndOrgId", values);
        if (orgs.isEmpty()) {
            // Retries with the parent execution's id only when the parent is in "concurrent"
            // state. Every other miss means no withdrawal right.
            if (execution.getFdParent() != null) {
                if ("concurrent"
                        .equals(execution.getFdParent().getFdState())) {
                    values.put("orgType",
                            "Back_" + execution.getFdParent().getFdId());
                    orgs = accessManager.find(
                            "LbpmTempOrg.findByProcessIdAndTypeAndOrgId",
                            values);
                    if (orgs.isEmpty()) {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        // Only the first matching record is used when several exist.
        LbpmTempOrg tempOrg = orgs.get(0);
        if (tempOrg == null) {
            return null;
        }
        String isInternalNodeBack = processParameters
                .getInstanceParamValue(node, "Back_isInternal");
        if ("true".equals(isInternalNodeBack)) {
            if (!(nodeDefinition instanceof ManualNodeDefinition)) {
                return null;
            }
            ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) nodeDefinition;
            if (manualNodeDefinition.getProcessType() == 0) {
                return new SerialBackOperator(tempOrg.getFdTaskId());
            } else if (1 == manualNodeDefinition
                    .getProcessType()) {
                return new SingleBackOperator(tempOrg.getFdTaskId());
            } else if (2 == manualNodeDefinition
                    .getProcessType()) {
                // 投票节点不支持撤回
                if ("voteNode".equals(manualNodeDefinition.getType())) {
                    return null;
                } else {
                    return new AllBackOperator(tempOrg.getFdTaskId());
                }
            }
        } else {
            // An empty fdTaskType, or an internal node whose process type is outside 0–2, falls
            // through to the final null.
            String nodeId = tempOrg.getFdTaskType();
            if (StringUtil.isNotNull(nodeId)) {
                NodeDefinition preNodeDefinition = processDefinition
                        .findActivity(nodeId);
                if (preNodeDefinition == null) {
                    return null;
                }
                // 投票节点不支持撤回
                if ("voteNode".equals(preNodeDefinition.getType())) {
                    return null;
                } else {
                    return new NodeBackOperator(preNodeDefinition,
                            tempOrg.getFdTaskId());
                }
            }
        }
        return null;
    }

    /**
     * Builds and stores the audit note for a withdrawal. When Back_keepAuditNote is true, the
     * action key becomes the operation type plus "_ext".
     */
    @Override
    protected void saveAuditNote(TaskExecutionContext context,
            OperationParameters parameters) {
        // 判断是否保留审批意见
        net.sf.json.JSONObject paramObj = net.sf.json.JSONObject
                .fromObject(parameters.getParameter());
        // operationType is the operation type field inherited from the base behaviour.
        String actionKey = operationType.getType();
        if ((paramObj != null) && paramObj.containsKey("Back_keepAuditNote")
                && paramObj.getBoolean("Back_keepAuditNote")) {
            actionKey += "_ext";
        }

        AuditNoteContext noteContext = new AuditNoteContext(context, actionKey,
                this.getActionNameForOpinion(context, parameters),
                this.getActionInfoForOpinion(context, parameters),
                this.getAuditNote(context, parameters.getParameterJson()));
        noteContext.setOperationParameter(parameters.getParameterJson());
        noteContext.setHandler(UserUtil.getUser());
        // Adjustment runs before the notice readers are read and added, so those readers extend
        // whatever set the adjustment leaves.
        adjustAuditNoteContext(context, parameters, noteContext);
        String noticeHandlerIds = this.getParamStringValue(parameters,
                "noticeHandlerIds");
        if (StringUtil.isNotNull(noticeHandlerIds)) {
            Set<SysOrgElement> readers = noteContext
                    .getReaders();
            // For "a;;b", ids a and b are looked up and the empty entry is skipped. Ids with no
            // matching org element are ignored.
            String[] noticeHandlersIdArr = noticeHandlerIds.split(";");
            for (String noticeHandlerId : noticeHandlersIdArr) {
                if (StringUtil.isNotNull(noticeHandlerId)) {
                    SysOrgElement sysOrgElement = context
                            .getAccessManager().get(SysOrgElement.class,
                                    noticeHandlerId);
                    if (sysOrgElement != null) {
                        readers.add(sysOrgElement);
                    }
                }
            }
            noteContext.setReaders(readers);
        }
        // Persists the finished note context through the audit note access service.
        context.getServiceManager().getLbpmAuditNoteAccessService()
                .add(noteContext);
    }
}
