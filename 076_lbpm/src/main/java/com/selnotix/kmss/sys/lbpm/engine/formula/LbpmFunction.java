/*
 * Static helper functions that formula evaluation calls in the context of one running process.
 * Each function gets the process id from getProcessId, which reads the fdId of the IBaseModel that
 * setRunningData bound to the current thread. When no process is bound, a function returns an
 * empty list, zero, null, an empty string or an empty element instead of querying. Data comes from
 * Spring beans looked up on each call, and from a static InternalProcessInfoLoader that
 * setProcessExecuteService must install before the history-handler functions run. Handlers loaded
 * through Hibernate are unwrapped from proxies before they are returned.
 */
package com.selnotix.kmss.sys.lbpm.engine.formula;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeDefine;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.InternalProcessInfoLoader;
import com.selnotix.kmss.sys.lbpmservice.node.votenode.ILbpmVoteService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.hibernate.Hibernate;
import org.hibernate.proxy.HibernateProxy;

/**
 * kmss公式上下文函数类
 * 
 */
public class LbpmFunction {
    /**
     * Shared by every thread and set only through setProcessExecuteService. Both
     * getHistoryNodeHandler overloads dereference it, so it must be set before they are called.
     */
    private static InternalProcessInfoLoader processInstanceInfoLoader = null;

    /**
     * Per-thread evaluation context. Only an IBaseModel value yields a process id; any other
     * object counts as no process.
     */
    private static ThreadLocal<Object> runningData = new ThreadLocal<Object>();

    /**
     * Handlers who acted on the given node in the bound process, as returned by the loader. The
     * result is always a fresh list, and it is empty when no process is bound or nothing was
     * found.
     */
    public static List<SysOrgElement> getHistoryNodeHandler(String nodeId)
            throws Exception {

        String processId = getProcessId();
        if (processId == null) {
            return new ArrayList<SysOrgElement>();
        }
        // 通过ProcessId查询流程历史节点处理人ID
        List<SysOrgElement> resultList = processInstanceInfoLoader
                .loadHistoryNodeHandler(processId, nodeId);
        if (CollectionUtils.isNotEmpty(resultList)) {
            List<SysOrgElement> resultsTemp = new ArrayList<SysOrgElement>();

            for (int i = 0; i < resultList.size(); i++) {

                // initialize forces the lazy element to load. A proxy is then swapped for its
                // implementation, so the returned list holds the entity objects themselves rather
                // than proxy wrappers.
                Hibernate.initialize(resultList.get(i));
                SysOrgElement entiry = resultList.get(i);
                if (entiry instanceof HibernateProxy) {
                    entiry = (SysOrgElement) ((HibernateProxy) entiry)
                            .getHibernateLazyInitializer().getImplementation();
                    resultsTemp.add(entiry);
                } else {
                    resultsTemp.add(entiry);
                }
            }
            return resultsTemp;
        } else {
            return new ArrayList<SysOrgElement>();
        }
    }

    /**
     * Handlers configured for a node in the current version of the template's process definition,
     * not the people who acted on it. The handler ids are read from the node definition XML and
     * resolved to org elements.
     */
    public static List<SysOrgElement> getForeNodeHandler(String nodeId)
            throws Exception {
        String processId = getProcessId();
        if (processId == null) {
            return new ArrayList<SysOrgElement>();
        }
        AccessManager accessManager = (AccessManager) SpringBeanUtil
                .getBean("accessManager");
        // 1.获得流程模板上次编辑的节点信息LbpmNodeDefinition （根据fdFactId结点Id，fdProcess-->id）list,取得fdContent,
        // handler属性
        String sql = "SELECT lnd.fdContent FROM LbpmNodeDefinition lnd"
                + " WHERE lnd.fdProcess.fdId"
                + " IN( "
                + "SELECT lpd.fdId FROM LbpmProcessDefinition lpd"
                + " WHERE lpd.fdTemplateId"
                + " IN( "
                + "SELECT lt.fdId FROM LbpmTemplate lt"
                + " WHERE lt.fdModelId"
                + " IN( "
                + "SELECT lp.fdTemplateModelId FROM LbpmProcess lp"
                + " WHERE lp.fdId = ?))"
                + " AND lpd.fdIsCurrentVersion = '1')"
                + " AND lnd.fdFactId= ?";
        List<String> fdContents = accessManager.findValue(sql, processId,
                nodeId);
        String handlerIds = null;
        // When several node definitions match, only the first row's content is parsed; an empty
        // content leaves handlerIds null.
        if(fdContents!=null&&fdContents.size()>0){
            String fdContent = fdContents.get(0); 
            if(StringUtil.isNotNull(fdContent)){
                Document document = XMLUtil.readXML(fdContent);
                Element root = document.getRootElement();
                handlerIds = root.attributeValue("handlerIds");
            }
        }
        // 2.通过模板上次编辑的处理人ID，返回人员信息
        if (StringUtil.isNotNull(handlerIds)) {
            ProcessServiceManager processServiceManager = (ProcessServiceManager) SpringBeanUtil
                    .getBean("lbpmProcessServiceManager");
            List<SysOrgElement> handlers = processServiceManager
                    .getOrgParseService().findByPrimaryKeys(
                            handlerIds.split(";"));
            return handlers;
        } else {
            return new ArrayList<SysOrgElement>();
        }
    }

    /**
     * 获取历史节点处理人扩展函数
     * 
     * @param nodeId
     *            历史节点ID
     * @param latest
     *            是否取最新的处理人
     * @return List<SysOrgElement> 处理人信息
     * @throws Exception
     */
    public static List<SysOrgElement> getHistoryNodeHandler(String nodeId,
            boolean latest) throws Exception {
        // With latest false, this behaves exactly like the one-argument overload.
        if(!latest){
            return getHistoryNodeHandler(nodeId);
        }

        String processId = getProcessId();
        if (processId == null) {
            return new ArrayList<SysOrgElement>();
        }
        List<SysOrgElement> results = new ArrayList<SysOrgElement>();
        AccessManager accessManager = (AccessManager) SpringBeanUtil
                .getBean("accessManager");
        // 1,获得流程实例的工作项LbpmHistoryWorkitem
        Map<String, String> parameters = new HashMap<String, String>(3);
        parameters.put("processId", processId);
        parameters.put("factNodeId", nodeId);
        parameters.put("status", "00");// 正常工作状态
        List<LbpmHistoryWorkitem> historyWorkitems = accessManager
                .find("LbpmHistoryWorkitem.findByProcessIdAndFactNodeIdAndStatus",
                        parameters);

        // The runtime handler definitions for the handlerIds attribute give the handlers currently
        // expected at this node.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("processInstanceId", processId);
        params.put("nodeFactId", nodeId);
        params.put("attributeName", "handlerIds");
        List<LbpmRtNodeHandlersDefine> defines = accessManager
                .find("LbpmRtNodeHandlersDefine.findByProcessIdAndNodeIdAndAttribute",
                        params);
        List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
        for (LbpmRtNodeHandlersDefine define : defines) {
            handlers.add(define.getFdHandler());
        }
        // Keeps a workitem's actual handler only if its expecter is among the defined handlers,
        // matched by equals. For example, defines [A,B] and workitems (A→A), (C→C), (B→D) give
        // [A,D] before de-duplication.
        for (LbpmHistoryWorkitem historyWorkitem : historyWorkitems) {
            if (handlers.contains(historyWorkitem.getFdExpecter())) {
                results.add(historyWorkitem.getFdHandler());
            }
        }
        ArrayUtil.unique(results);

        // When nothing matched, falls back to the same loader lookup and proxy unwrapping as the
        // one-argument overload.
        if (results.isEmpty()) {
            // 通过ProcessId查询流程历史节点处理人ID
            List<SysOrgElement> resultList = processInstanceInfoLoader
                    .loadHistoryNodeHandler(processId, nodeId);
            if (CollectionUtils.isNotEmpty(resultList)) {
                List<SysOrgElement> resultsTemp = new ArrayList<SysOrgElement>();
                for (int i = 0; i < resultList.size(); i++) {
                    Hibernate.initialize(resultList.get(i));
                    SysOrgElement entiry = resultList.get(i);
                    if (entiry instanceof HibernateProxy) {
                        entiry = (SysOrgElement) ((HibernateProxy) entiry)
                                .getHibernateLazyInitializer()
                                .getImplementation();
                        resultsTemp.add(entiry);
                    } else {
                        resultsTemp.add(entiry);
                    }
                }
                return resultsTemp;
            } else {
                return new ArrayList<SysOrgElement>();
            }
        } else {
            List<SysOrgElement> resultsTemp = new ArrayList<SysOrgElement>();
            for (int i = 0; i < results.size(); i++) {
                Hibernate.initialize(results.get(i));
                SysOrgElement entiry = results.get(i);
                if (entiry instanceof HibernateProxy) {
                    entiry = (SysOrgElement) ((HibernateProxy) entiry)
                            .getHibernateLazyInitializer().getImplementation();
                    resultsTemp.add(entiry);
                } else {
                    resultsTemp.add(entiry);
                }
            }

            return resultsTemp;
        }

    }

    /**
     * With no bound process, returns a new, empty SysOrgElement rather than null. Otherwise loads
     * the LbpmProcess by id and returns its identity.
     */
    public static SysOrgElement getFdIdentity() {
        if (StringUtil.isNull(getProcessId())) {
            return new SysOrgElement();
        }
        AccessManager accessManager = (AccessManager) SpringBeanUtil
                .getBean("accessManager");
        LbpmProcess process = accessManager.get(LbpmProcess.class,
                getProcessId());
        return process.getFdIdentity();
    }

    /**
     * 根据组节点ID和子节点ID查询对应的实际节点ID
     * 
     * @param groupId
     * @param nodeId
     * @return
     * @throws Exception
     */
    public static String getNodeByGroupAndNodeID(String groupId, String nodeId)
            throws Exception {
        String processId = getProcessId();

        if (processId == null) {
            return null;
        }

        ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
                .getBean("lbpmProcessExecuteService");
        ProcessInstanceInfo load = processExecuteService.load(processId);

        // The group node's definition is only used to reach the owning process definition and its
        // full node list.
        NodeDefinition definition = load.getProcessDefinitionInfo()
                .getNodeInfo(groupId).getDefinition();
        List<NodeDefinition> nodeDefinitionList = definition
                .getProcessDefinition().getNodes();

        NodeDefinition nodeFact = nodeDefinitionList.stream()
                .filter(nodeDefinition -> groupId
                        .equals(nodeDefinition.getGroupNodeId())
                        && nodeId.equals(nodeDefinition.getSourceSubId()))
                .findFirst().orElse(null);
        if (nodeFact != null) {
            return nodeFact.getId();
        }
        return null;
    }

    /**
     * 获得节点名称
     * 
     * @param nodeId
     * @return
     * @throws Exception
     */
    public static String getNodeFactName(String nodeId) throws Exception {
        // Returns an empty string when no process is bound. Returns null when no node with that
        // fact id is found.
        String nodeFactName = null;
        if (StringUtil.isNull(getProcessId())) {
            return new String();
        }
        AccessManager accessManager = (AccessManager) SpringBeanUtil
                .getBean("accessManager");
        LbpmProcess process = accessManager.get(LbpmProcess.class,
                getProcessId());
        // Otherwise, the runtime node definitions stored for this process are queried by fact id,
        // and only the first match is used.
        if (StringUtil.isNull(process.getFdDetail())) {// 在线编辑的流程
            // The process's fdTemplateId is used as the id of the LbpmProcessDefinition to load.
            LbpmProcessDefinition processDefinition = accessManager.get(
                    LbpmProcessDefinition.class, process.getFdTemplateId());
            List<LbpmNodeDefinition> nodeDefinitions = processDefinition
                    .getNodeDefinitions();
            // The loop never breaks, so if several nodes share the fact id, the last one's name is
            // returned.
            for (LbpmNodeDefinition nodeDefinition : nodeDefinitions) {
                if (nodeId.equals(nodeDefinition.getFdFactId())) {
                    nodeFactName = nodeDefinition.getFdFactName();
                }
            }
        } else {
            Map<String, String> parameters = new HashMap<String, String>(2);
            parameters.put("processId", process.getFdId());
            parameters.put("factId", nodeId);
            LbpmRtNodeDefine node = (LbpmRtNodeDefine) accessManager
                    .findFirst(
                            "LbpmRtNodeDefine.findDefinitionByFactId",
                            parameters);
            if (node != null) {
                nodeFactName = node.getFdFactName();
            }
        }
        return nodeFactName;
    }

    /**
     * Splits on ASCII or full-width commas and semicolons. For example, "N1,N2；N3" becomes
     * [N1,N2,N3], and "N1,,N2" keeps an empty id between them. A null string throws.
     */
    public static Integer getTotalWeightOfVoteNodes(String nodeIdsStr,
            int voteType) {
        List<String> nodeIdsList = new ArrayList<String>();
        String[] nodeIdsStrArr = nodeIdsStr.split(",|;|，|；");
        nodeIdsList = ArrayUtil.convertArrayToList(nodeIdsStrArr);
        return getTotalWeightOfVoteNodes(nodeIdsList, voteType);
    }

    /**
     * Returns 0 when no process is bound; otherwise the vote service computes the total for this
     * process. Unlike the rate overload, an empty list is still sent to the service.
     */
    public static Integer getTotalWeightOfVoteNodes(List<String> nodeIdsList,
            int voteType) {
        int totalWeight = 0;
        if (StringUtil.isNull(getProcessId())) {
            return totalWeight;
        }
        ILbpmVoteService lbpmVoteService = (ILbpmVoteService) SpringBeanUtil
                .getBean("lbpmVoteService");

        return lbpmVoteService.getTotalWeightOfVoteNodes(getProcessId(),
                nodeIdsList, voteType);

    }

    /**
     * Splits ids with the same separators as the weight overload, then delegates to the list
     * version.
     */
    public static double getTotalWeightRateOfVoteNodes(String nodeIdsStr,
            int voteType) {
        List<String> nodeIdsList = new ArrayList<String>();
        String[] nodeIdsStrArr = nodeIdsStr.split(",|;|，|；");
        nodeIdsList = ArrayUtil.convertArrayToList(nodeIdsStrArr);
        return getTotalWeightRateOfVoteNodes(nodeIdsList, voteType);

    }

    /**
     * Returns 0 for an unbound process or an empty id list; otherwise the vote service computes
     * the rate.
     */
    public static double getTotalWeightRateOfVoteNodes(List<String> nodeIdsList, int voteType) {
        double percent = 0;
        if (StringUtil.isNull(getProcessId()) || nodeIdsList.isEmpty()) {
            return percent;
        }
        ILbpmVoteService lbpmVoteService = (ILbpmVoteService) SpringBeanUtil
                .getBean("lbpmVoteService");

        return lbpmVoteService.getTotalWeightRateOfVoteNodes(getProcessId(),
                nodeIdsList, voteType);

    }

    /**
     * Both the null check and the instanceof test lead to null. That means "no process", which
     * every caller checks before querying.
     */
    private static String getProcessId() {
        if (runningData == null) {
            return null;
        }

        Object obj = runningData.get();

        if (obj != null && obj instanceof IBaseModel) {
            return ((IBaseModel) obj).getFdId();
        } else {
            return null;
        }
    }

    /**
     * Passing null removes the thread's entry instead of storing null, so clearing after
     * evaluation leaves no binding behind on that thread.
     */
    public static void setRunningData(Object contextData) {
        if (contextData == null) {
            runningData.remove();
        } else {
            runningData.set(contextData);
        }
    }

    /**
     * Replaces the static loader for all threads at once; the history-handler functions fail until
     * this has been called.
     */
    public static void setProcessExecuteService(
            InternalProcessInfoLoader processInstanceInfoLoader) {
        LbpmFunction.processInstanceInfoLoader = processInstanceInfoLoader;
    }
}
