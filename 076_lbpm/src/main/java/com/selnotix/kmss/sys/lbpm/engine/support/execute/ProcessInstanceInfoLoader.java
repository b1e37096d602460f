/*
 * Answers per-process questions for the workflow engine: the definition, past handlers, a status
 * XML of running and traversed nodes, and whether the current user is admin, branch admin,
 * drafter, current handler or past handler. Most answers are memoized through TempDataAccess,
 * keyed on the process or workitem, so repeated calls skip the database and services.
 * Collaborators are injected through setters and must be set before use. loadProcessDefinition is
 * shared by the admin and branch-admin checks. isDrafter, getBranchAdmin and the history-node
 * queries are recomputed on every call.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogAccessService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgAttributeParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.OrgAttributeInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.HandlerAssertManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ProcessHandlerAsserter;
import com.selnotix.kmss.sys.lbpm.engine.node.splitnode.SplitNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitemData;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.TempDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.group.AbstractGroupNode;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.CollectionUtils;

public class ProcessInstanceInfoLoader implements InternalProcessInfoLoader {

    private AccessManager accessManager;

    private ProcessDefinitionService processDefinitionService;

    private ILbpmExpecterLogAccessService expecterLogAccessService;

    /**
     * On a cache miss, the definition is fetched from the definition service for this instance and
     * cached on the process.
     */
    @Override
    public ProcessDefinition loadProcessDefinition(LbpmProcess process) {
        ProcessDefinition definition = TempDataAccess.getDefinition(process);
        if (definition == null) {
            ProcessDefinitionInfo definitionInfo = processDefinitionService
                    .getDefinitionByInstance(process);
            definition = definitionInfo.getDefinition();
            TempDataAccess.setDefinition(process, definition);
        }
        return definition;
    }

    /**
     * Only top-level history workitems (no parent) count, taken in the order the named query
     * returns. The result is [id, name] pairs. An empty list is cached as well, so later calls do
     * not query again.
     */
    @Override
    public List<String[]> loadHistoryHandlers(LbpmProcess process) {
        List<String[]> historyHandlers = TempDataAccess
                .getHistoryHandlers(process);
        if (historyHandlers != null) {
            return historyHandlers;
        }
        List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
        List<LbpmHistoryWorkitem> historys = accessManager.find(
                "LbpmHistoryWorkitem.findByProcessIdOrderByFinishDate",
                process.getFdId());
        for (LbpmHistoryWorkitem history : historys) {
            if (history.getFdParent() == null) {
                handlers.add(history.getFdHandler());
            }
        }

        historyHandlers = distinct(handlers);
        TempDataAccess.setHistoryHandlers(process, historyHandlers);
        return historyHandlers;
    }

    /**
     * Null elements are skipped and the first occurrence of each fdId wins. For example, [A, B, A]
     * becomes [[A.id, A.name], [B.id, B.name]].
     */
    private List<String[]> distinct(List<SysOrgElement> orgs) {
        if (orgs == null) {
            return null;
        }
        Set<String> set = new HashSet<String>();
        List<String[]> rtn = new ArrayList<String[]>();
        for (SysOrgElement org : orgs) {
            if (org != null && !set.contains(org.getFdId())) {
                String[] newStr = new String[2];
                newStr[0] = org.getFdId();
                newStr[1] = org.getFdName();
                rtn.add(newStr);
                set.add(newStr[0]);
            }
        }
        return rtn;
    }

    /**
     * Builds `<process-status>` with a `<runningNodes>` list and a `<historyNodes>` list, then
     * caches the string on the process.
     */
    @Override
    public String loadTranProcessXML(LbpmProcess lbpmProcess) {
        String xml = TempDataAccess.getTranProcessXML(lbpmProcess);
        if (xml != null) {
            return xml;
        }
        StringBuffer sb = new StringBuffer(200);
        sb.append("<process-status>");
        Set<String> nodeIds = new HashSet<String>();
        sb.append("<runningNodes>");
        // Re-reads the process by id to get its node list, and takes definition info from the
        // execute service's load of the same process.
        LbpmProcess refreshProcess = accessManager.get(LbpmProcess.class,
                lbpmProcess.getFdId());
        ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
                .getBean("lbpmProcessExecuteService");
        ProcessInstanceInfo load = processExecuteService
                .load(lbpmProcess);
        ProcessDefinitionInfo processDefinitionInfo = load
                .getProcessDefinitionInfo();
        // Each running node writes its fact node id; its group node, when the definition names
        // one, is written as running too. The node's record id and the group id go into nodeIds,
        // which later filters history entries by their record id.
        for (LbpmNode lbpmNode : refreshProcess.getFdNodes()) {
            nodeIds.add(lbpmNode.getFdId());
            sb.append("<node id=\"" + lbpmNode.getFdFactNodeId() + "\" />");
            // 节点所属的组节点也视为运行中
            NodeDefinition node = processDefinitionInfo
                    .getNodeInfo(lbpmNode.getFdFactNodeId()).getDefinition();
            if (node != null && StringUtil.isNotNull(node.getGroupNodeId())) {
                nodeIds.add(node.getGroupNodeId());
                sb.append("<node id=\"" + node.getGroupNodeId() + "\" />");
            }
        }
        sb.append("</runningNodes>");

        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("processId", lbpmProcess.getFdId());
        List<LbpmHistoryNode> historyNodes = accessManager
                .find("LbpmHistoryNode.findTranByProcessId", params);
        sb.append("<historyNodes>");
        for (LbpmHistoryNode historyNode : historyNodes) {
            // 正在运行的节点在历史中仍旧保留，故需区分
            if (nodeIds.contains(historyNode.getFdId())) {
                continue;
            }
            // Join nodes that have no target are left out of the history list.
            if ("joinNode".equals(historyNode.getFdNodeType())
                    && StringUtil.isNull(historyNode.getFdTargetId())) {
                continue;
            }
            sb.append(
                    "<node id=\"" + historyNode.getFdFactNodeId() + "\"");
            // 输出路由类型
            sb.append(" routeType=\""
                    + StringUtil.getString(historyNode.getFdRouteType())
                    + "\"");
            NodeDefinition node = processDefinitionInfo
                    .getNodeInfo(historyNode.getFdFactNodeId()).getDefinition();
            // For a group node with outgoing transitions, the target comes from the first
            // transition's destination instead of the history record. Names are XML-escaped and
            // ids are written as they are.
            if (node instanceof AbstractGroupNode
                    && node.getOutgoingTransitions().size() > 0) {
                NodeDefinition destination = node
                        .getOutgoingTransitions().get(0).getDestination();
                // 目标节点从连线中获取
                sb.append(" targetId=\""
                        + StringUtil.getString(destination.getId())
                        + "\"");
                sb.append(" targetName=\""
                        + StringUtil.XMLEscape(
                                StringUtil.getString(destination.getName()))
                        + "\"");
            } else {
                // 目标节点定义id
                sb.append(" targetId=\""
                        + StringUtil.getString(historyNode.getFdTargetId())
                        + "\"");
                // 目标节点名称
                sb.append(" targetName=\""
                        + StringUtil.XMLEscape(StringUtil
                                .getString(historyNode.getFdTargetName()))
                        + "\"");
            }

            // 本次流转modelId
            sb.append(" modelId=\"" + historyNode.getFdId() + "\"");

            // targetModelId is written only when the history record has one.
            if (StringUtil.isNotNull(historyNode.getFdTargetNodeModelId())) {
                sb.append(" targetModelId=\""
                        + StringUtil.getString(
                                historyNode.getFdTargetNodeModelId())
                        + "\"");
            }
            sb.append("/>");
        }
        sb.append("</historyNodes>");
        sb.append("</process-status>");
        xml = sb.toString();
        TempDataAccess.setTranProcessXML(lbpmProcess, xml);
        return xml;
    }

    @Override
    public boolean isAdmin(LbpmProcess process) {
        Boolean isAdmin = TempDataAccess.isAdmin(process);
        if (isAdmin == null) {
            isAdmin = checkAdmin(process);
            TempDataAccess.setAdmin(process, isAdmin);
        }
        return isAdmin;
    }

    /**
     * The role check comes first, so holders of the admin role never need the definition loaded.
     */
    private Boolean checkAdmin(LbpmProcess process) {
        if (UserUtil.checkRole("ROLE_SYS_LBPM_ADMIN")) {
            return Boolean.TRUE;
        }
        ProcessDefinition processDefinition = loadProcessDefinition(process);
        if (UserUtil.checkUserModels(processDefinition.getAdmins())) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Collects the ids of every resolved start-branch handler and keeps those found in the current
     * user's authorized org ids. Only a true result is cached, so a false answer is worked out
     * again on each call.
     */
    @Override
    public boolean isBranchAdmin(LbpmProcess process) {
        Boolean isBranchAdmin = TempDataAccess.isBranchAdmin(process);
        if (isBranchAdmin == null) {
            List<SysOrgElement> startBranchHandlers = getBranchAdmin(process);
            List<String> startBranchHandlerIds = new ArrayList<String>();
            for (SysOrgElement startBranchHandler : startBranchHandlers) {
                startBranchHandlerIds.add(startBranchHandler.getFdId());
            }
            startBranchHandlerIds.retainAll(UserUtil.getKMSSUser()
                    .getUserAuthInfo().getAuthOrgIds());
            if (!startBranchHandlerIds.isEmpty()) {
                isBranchAdmin = true;
                TempDataAccess.setBranchAdmin(process, isBranchAdmin);
            } else {
                isBranchAdmin = false;
            }
        }
        return isBranchAdmin;
    }

    /**
     * For each split node that names a start-branch handler, the main document is loaded (third
     * argument false). The handler setting is then resolved against it, together with the select
     * type and process identity, by the org-attribute parse service. A failure on one node is
     * printed and that node contributes nothing; the others still run.
     */
    @Override
    public List<SysOrgElement> getBranchAdmin(LbpmProcess process) {
        List<SysOrgElement> startBranchHandlers = new ArrayList<SysOrgElement>();
        List<NodeDefinition> nodeDefinitions = loadProcessDefinition(process)
                .getNodes();
        ProcessServiceManager manager = (ProcessServiceManager) SpringBeanUtil
                .getBean("lbpmProcessServiceManager");
        IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
        ILbpmOrgAttributeParseService orgParseService = manager
                .getOrgAttributeParseService();
        for (NodeDefinition nodeDefinition : nodeDefinitions) {
            if (!(nodeDefinition instanceof SplitNode)) {
                continue;
            }
            SplitNode splitNode = (SplitNode) nodeDefinition;
            String startBranchHandlerId = splitNode.getStartBranchHandlerId();
            if (StringUtil.isNotNull(startBranchHandlerId)) {
                try {
                    // The main document is looked up again for every qualifying split node.
                    IBaseModel baseModel = baseDao.findByPrimaryKey(
                            process.getFdModelId(),
                            process.getFdModelName(), false);
                    if (baseModel != null) {
                        OrgAttributeInfo attributeInfo = new OrgAttributeInfo(
                                splitNode
                                        .getStartBranchHandlerSelectType(),
                                startBranchHandlerId, baseModel,
                                process.getFdIdentity());
                        attributeInfo.setNodeId(splitNode.getId());

                        startBranchHandlers.addAll(
                                orgParseService.parseOrgAttributeInfo(attributeInfo));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return startBranchHandlers;
    }

    /**
     * Compares the current user id with the creator's id and does not cache the answer.
     */
    @Override
    public boolean isDrafter(LbpmProcess process) {
        return UserUtil.getKMSSUser().getUserId()
                .equals(process.getFdCreator().getFdId());
    }

    @Override
    public boolean isHandler(LbpmWorkitem workitem) {
        Boolean isHandler = TempDataAccess.isHandler(workitem);
        if (isHandler == null) {
            isHandler = checkHandler(workitem);
            TempDataAccess.setHandler(workitem, isHandler);
        }
        return isHandler;
    }

    /**
     * The expecter log must first report the workitem as current; then every asserter registered
     * for the process's model name must agree. The first rejection returns false. When the log
     * says no, the asserters are not consulted.
     */
    private boolean checkHandler(LbpmWorkitem workitem) {
        boolean isHandler = expecterLogAccessService
                .isCurrentHandler(workitem);
        if (isHandler) {
            String modelName = workitem.getFdProcess().getFdModelName();
            List<ProcessHandlerAsserter> asserters = HandlerAssertManager
                    .getInstance()
                    .getHandlerAsserts(modelName);
            for (ProcessHandlerAsserter asserter : asserters) {
                if (!asserter.assertIsHandler(workitem)) {
                    return false;
                }
            }
        }
        return isHandler;
    }

    @Override
    public boolean isHistoryHandler(LbpmProcess process) {
        Boolean isHistoryHandler = TempDataAccess.isHistoryHandler(process);
        if (isHistoryHandler == null) {
            isHistoryHandler = expecterLogAccessService
                    .isHistoryHandler(process);
            TempDataAccess.setHistoryHandler(process, isHistoryHandler);
        }
        return isHistoryHandler;
    }

    /**
     * Cached per workitem. The lookup uses the workitem id and the current user id.
     */
    @Override
    public String loadSavedNote(LbpmProcess lbpmProcess, LbpmWorkitem lbpmWorkitem) {
        String savedNote = TempDataAccess.getSavedNote(lbpmWorkitem);
        if (savedNote != null) {
            return savedNote;
        }
        Map<String, String> params = new HashMap<String, String>(2);
        params.put("workitemId", lbpmWorkitem.getFdId());
        params.put("userId", UserUtil.getUser().getFdId());
        LbpmWorkitemData lbpmWorkitemData = (LbpmWorkitemData) accessManager
                .findFirst("LbpmWorkitemData.findByWorkitemIdAndUserId", params);
        // A missing row caches "" rather than null, so the next call sees a cached value and does
        // not query again.
        if (lbpmWorkitemData == null) {
            savedNote = "";
        } else {
            savedNote = lbpmWorkitemData.getFdData();
        }
        TempDataAccess.setSavedNote(lbpmWorkitem, savedNote);
        return savedNote;
    }

    /**
     * Handlers are drawn from history workitems of the given fact node with status "00". Nulls are
     * dropped and duplicates are removed by equals while keeping query order. Not cached.
     */
    @Override
    public List<SysOrgElement> loadHistoryNodeHandler(String processId,
            String factNodeId) {
        List<SysOrgElement> results = new ArrayList<>();
        Map<String, String> parameters = new HashMap<>(3);
        parameters.put("processId", processId);
        parameters.put("factNodeId", factNodeId);
        parameters.put("status", "00");
        List<SysOrgElement> handlers = accessManager.find(
                "LbpmHistoryWorkitem.findHandlerByProcessIdAndFactNodeIdAndStatus",
                parameters);
        if (!CollectionUtils.isEmpty(handlers)) {
            for (SysOrgElement handler : handlers) {
                if (handler != null && !results.contains(handler)) {
                    results.add(handler);
                }
            }
        }
        return results;
    }

    /**
     * Fact node ids of every history node in the process, as returned by the named query; not
     * cached.
     */
    public List<String> loadHistoryNodeFactId(String processId) {
        return accessManager.findValue(
                "LbpmHistoryNode.findFactNodeIdByProcessId",
                processId);
    }

    /**
     * The process id is bound twice, once for each placeholder. Only history nodes whose fact id
     * appears in the same process's expecter log are returned, ordered by start date and then
     * finish date.
     */
    @Override
    public List<String> loadHistoryHandlerNodeFactId(String processId) {
        return accessManager.findValue(
                "select hn.fdFactNodeId from LbpmHistoryNode hn where "
                        + "hn.fdProcess.fdId = ? and hn.fdFactNodeId in "
                        + "(select log.fdFactId from LbpmHistoryExpecterLog log where log.fdProcessId = ?) "
                        + "order by hn.fdStartDate, hn.fdFinishDate",
                processId, processId);
    }

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    public void setProcessDefinitionService(
            ProcessDefinitionService processDefinitionService) {
        this.processDefinitionService = processDefinitionService;
    }

    public void setExpecterLogAccessService(
            ILbpmExpecterLogAccessService expecterLogAccessService) {
        this.expecterLogAccessService = expecterLogAccessService;
    }

}
