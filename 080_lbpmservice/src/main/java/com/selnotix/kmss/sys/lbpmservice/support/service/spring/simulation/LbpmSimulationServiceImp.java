/*
 * Simulates a workflow definition by walking its nodes recursively from the initial node. A
 * factory supplies a node-type-specific simulation service for each node, and each visited node id
 * is appended to the context's history route. At a split node every branch selected by
 * getNextNodes is walked until it reaches a join node, and the walk then continues from the join
 * node. The walk returns true or false, and that result is written to the context and to the log
 * type (0 for pass, 1 for fail). startSimulation reads the definition, history route, log and
 * test-log list from the context, so those must be filled first, as initLbpmSimulationContext
 * does.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.node.joinnode.JoinNode;
import com.selnotix.kmss.sys.lbpm.engine.node.splitnode.SplitNode;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationExample;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationNodeTestLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlanRecord;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check.CheckLineFormula;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node.SimulationEndNode;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node.SimulationNodeFactory;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.rule.IRule;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.rule.OrgRule;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程仿真 service 
 *
 */
public class LbpmSimulationServiceImp implements ILbpmSimulationService{

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    
    /**
     * 开始仿真流程
     */
    @Override
    public LbpmSimulationContext startSimulation(LbpmSimulationContext lbpmSimulationContext) {
        // Any exception in the walk is logged and swallowed. The context is still returned, with
        // whatever type and log state had been set before the failure.
        try {
            // 获得模板流程开始节点
            NodeDefinition starNode = lbpmSimulationContext.getProcessDefinitionInfo().getDefinition().getInitial();
            Boolean result = false;
            // 开始正向递归仿真
            result = nodeSimulation(starNode, lbpmSimulationContext);
            lbpmSimulationContext.setSimulationType(result);
            if(result) {
                lbpmSimulationContext.getLbpmSimulationLog().setFdType(0);
            }else {
                lbpmSimulationContext.getLbpmSimulationLog().setFdType(1);
            }
        } catch (Exception e) {
            logger.warn("流程仿真出现异常",e);
        }
        return lbpmSimulationContext;
    }

    /**
     * 起草人设置人员（使用分条件取值）
     * @param lbpmSimulationExample
     * @return
     */
    private List<SysOrgElement> draftmanOrgRule(LbpmSimulationExample lbpmSimulationExample){
        // Picks draftsmen from three example data entries: the value rule, a comma-separated id
        // scope and a count. OrgRule makes the actual selection.
        List<SysOrgElement> result = null;
        ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
        //取值范围
        String valueRule = lbpmSimulationExample.getData("sDraftmanRule").getString("dataValue");
        //取值范围选择值
        String draftmanScope = lbpmSimulationExample.getData("address_value_scope_draftman").getString("dataValue");
        //数量
        String strNum = lbpmSimulationExample.getData("sysOrgElement_draftman_num").getString("dataValue");

        // If the count is missing or cannot be parsed, for example "abc", the count stays 0.
        int iNum = 0;
        if(strNum != null && !strNum.isEmpty()){
            try {
                iNum = Integer.parseInt(strNum);
            } catch (Exception e) {
                logger.error("取值范围转换失败", e);
            }
        }
        // If the id lookup throws, the scope stays null and OrgRule receives null. A scope of
        // "a,b" becomes two ids to look up.
        List<SysOrgElement> orgScope = null;
        try {
            orgScope = sysOrgCoreService.findByPrimaryKeys(draftmanScope.split(","));
        } catch (Exception e) {
            logger.error("获取起草人范围失败", e);
        }
        IRule<SysOrgElement> rule = new OrgRule(orgScope,iNum);
        result = rule.exec();
        return result;
    }
    
    /**
     * 验证节点是否出现死循环
     * @param lbpmSimulationContext
     */
    private boolean checkLoop(NodeDefinition currentNode,NodeDefinition nextNode,LbpmSimulationContext lbpmSimulationContext) {
        // Detects a loop by searching the history route for the pair "current,next". For example,
        // after a pass through N1, N2, N3 the route holds "N1,N2,N3,". If N2 is visited again and
        // leads to N3, the route contains "N2,N3", so a loop is found and a test log is added for
        // the next node.
        boolean result = false;
        StringBuffer currentRoute = new StringBuffer();
        //记录完整的节点流转路线
        currentRoute.append(currentNode.getId()).append(",").append(nextNode.getId());
        if(lbpmSimulationContext.getHistoryRoute().toString().indexOf(currentRoute.toString())>=0) {//出现死循环
            LbpmSimulationNodeTestLog lbpmSimulationNodeTestLog = new LbpmSimulationNodeTestLog(nextNode);
            lbpmSimulationNodeTestLog.setFdLogMessage("该节点处出现死循环，仿真结束");
            lbpmSimulationContext.getLbpmSimulationNodeTestLogs().add(lbpmSimulationNodeTestLog);
            result = true;
        }
        return result;
    }
    /**
     * 节点仿真
     * @param nodeDefinition
     * @param lbpmSimulationContext
     * @return
     * @throws Exception 
     */
    private Boolean nodeSimulation(NodeDefinition nodeDefinition,LbpmSimulationContext lbpmSimulationContext) throws Exception {
        // Runs the current node first, then records its id, and only then checks for a loop.
        // Because of this order, the first visit of a pair is never reported as a loop.
        Boolean result = true;
        //执行当前节点并拿到下一个节点
        NodeDefinition nextNode = null;
        nextNode = this.run(nodeDefinition, lbpmSimulationContext);
        //记录一下路过的节点
        lbpmSimulationContext.getHistoryRoute().append(nodeDefinition.getId()).append(",");
        if(nextNode != null) {
            //验证节点是否出现死循环
            if(checkLoop(nodeDefinition,nextNode,lbpmSimulationContext)) {
                return result;
            }
            // The end node is simulated directly, and the result stays true.
            if(nextNode.getType().equals("endNode")) {
                ILbpmSimulationNodeService lbpmSimulationNodeService = new SimulationEndNode();
                lbpmSimulationNodeService.nodeSimulation(nextNode, lbpmSimulationContext);
            }else {
                // For a split node the next node returned by run is not followed. The branches are
                // walked in splitNodeSimulation instead.
                if(nodeDefinition.getType().equals("splitNode")) {
                    result = this.splitNodeSimulation(nodeDefinition, lbpmSimulationContext);
                }else if(nextNode.getType().equals("joinNode")) {
                    return result;
                }else {
                    result = nodeSimulation(nextNode, lbpmSimulationContext);
                }
            }
        }else {
            // A null next node, meaning the node service gave no successor, fails the simulation.
            result = false;
        }
        return result;
    }
    
    /**
     * 并行节点仿真
     * 1、并行节点结束后存在合并节点，故获取合并节点顺着合并节点正向递归仿真，默认全部执行
     * 2、合并节点条件为全部时，并行需走所有路线
     * @param nodeDefinition
     * @param lbpmSimulationContext
     * @return
     * @throws Exception 
     */
    private Boolean splitNodeSimulation(NodeDefinition nodeDefinition,LbpmSimulationContext lbpmSimulationContext) throws Exception {
        // The join node is found through the split node's related node ids. A null list of next
        // nodes fails the split.
        Boolean result = true;
        SplitNode splitNode = (SplitNode)nodeDefinition;
        JoinNode joinNode = (JoinNode) lbpmSimulationContext.getProcessDefinitionInfo().getDefinition().findActivity(splitNode.getRelatedNodeIds());
        //获取后续节点
        List<NodeDefinition> nodes = getNextNodes(splitNode, lbpmSimulationContext);
        if(nodes == null) {
            return false;
        }
        // Branches are walked in list order. If the list is empty, the walk goes straight to the
        // join node.
        for(int i=0;i<nodes.size();i++) {
            result = nodeSimulation(nodes.get(i), lbpmSimulationContext);
            //如果某一条分支未通过仿真，则结束循环
            if(!result) {
                return result;
            }
            //如果是并行节点分支执行模式为任一，只走第一条分支即可
            if(joinNode.getJoinType().equals("anyone")) {
                break;
            }
        }
        result = nodeSimulation(joinNode, lbpmSimulationContext);
        return result;
    }
    
    /**
     * 获得并行分支节点全部需要仿真的节点
     * @param splitNode
     * @param lbpmSimulationContext
     * @return
     */
    private List<NodeDefinition> getNextNodes(SplitNode splitNode,LbpmSimulationContext lbpmSimulationContext){
        // A split whose type is not "condition" walks the destination of every outgoing
        // transition, in transition order. A condition split lets CheckLineFormula choose the
        // branches.
        List<NodeDefinition> result = new ArrayList<NodeDefinition>();
        if(!"condition".equals(splitNode.getSplitType())) {
            result = new ArrayList<NodeDefinition>();
            for(int i=0;i<splitNode.getOutgoingTransitions().size();i++) {
                result.add(splitNode.getOutgoingTransitions().get(i).getDestination());
            }
            return result;
        }else {
            CheckLineFormula checkLineFormula = new CheckLineFormula();
            try {
                result = checkLineFormula.check(splitNode, lbpmSimulationContext);
            } catch (Exception e) {
                // If the formula check throws, null is returned, so the caller fails the split.
                logger.warn("通过公式获取并行分支后续节点出现异常",e);
                result = null;
            }
            return result; 
        }
    }
    
    
    /**
     * 执行当前节点，并返回下一个节点
     * @param nodeDefinition
     * @param lbpmSimulationContext
     * @return
     */
    private NodeDefinition run(NodeDefinition nodeDefinition,LbpmSimulationContext lbpmSimulationContext){
        // Node types that have no simulation service in the factory fall through to the
        // destination of their default outgoing transition.
        NodeDefinition nextNode = null;
        //获取当前节点的仿真方法
        SimulationNodeFactory simulationNodeFactory = new SimulationNodeFactory();
        ILbpmSimulationNodeService lbpmSimulationNodeService = simulationNodeFactory.getLbpmSimulationNodeService(nodeDefinition);
        if(lbpmSimulationNodeService != null) {
            nextNode = lbpmSimulationNodeService.nodeSimulation(nodeDefinition, lbpmSimulationContext);
        }else {
            nextNode = nodeDefinition.getDefaultOutgoingTransition().getDestination();
        }
        return nextNode;
    }
    
    /**
     * 初始化 仿真上下文（LbpmSimulationContext）
     * @param lbpmSimulationExample
     * @param lbpmSimulationPlanRecord
     * @return
     * @throws Exception
     */
    private LbpmSimulationContext initLbpmSimulationContext(LbpmSimulationExample lbpmSimulationExample,LbpmSimulationPlanRecord lbpmSimulationPlanRecord) throws Exception {
        // Fills every piece of context that startSimulation relies on. The plan record must not be
        // null, because its id is passed to the log constructor.
        LbpmSimulationContext lbpmSimulationContext = new LbpmSimulationContext();
        // 仿真节点运行记录set
        lbpmSimulationContext.setLbpmSimulationNodeTestLogs(new ArrayList<LbpmSimulationNodeTestLog>());
        // 仿真文档数据
        lbpmSimulationContext.setLbpmSimulationExample(lbpmSimulationExample);
        // 拿到流程附属表单（映射用）
        lbpmSimulationContext.setExtendFilePath(getModelExtendFilePath(lbpmSimulationExample.getFdModelId()));
        // 提交人
        lbpmSimulationContext.setIdentity(identity(lbpmSimulationExample));
        // 记录已过的节点
        lbpmSimulationContext.setHistoryRoute(new StringBuffer());
        lbpmSimulationContext.setLbpmSimulationPlanRecord(lbpmSimulationPlanRecord);
        // 仿真流程日志 初始化
        lbpmSimulationContext.setLbpmSimulationLog(new LbpmSimulationLog(lbpmSimulationExample,lbpmSimulationPlanRecord.getFdId()));
        //获得流程模板
        ILbpmTemplateService templateService = (ILbpmTemplateService) SpringBeanUtil.getBean("lbpmTemplateService");
        // The template is found by model id and template model name. The latest process definition
        // of that template is then used for the simulation.
        LbpmTemplate template = templateService.getLbpmTemplateByModel(lbpmSimulationExample.getFdModelId() , lbpmSimulationExample.getFdTemplateModelName() , null);
        ProcessDefinitionInfo processDefinitionInfo = templateService.getLastDefinitionByTemplate(template);
        lbpmSimulationContext.setProcessDefinitionInfo(processDefinitionInfo);
        return lbpmSimulationContext;
    }
    
    /**
     * 设置提交人
     * @param lbpmSimulationExample
     * @return
     * @throws Exception
     */
    private SysOrgElement identity(LbpmSimulationExample lbpmSimulationExample) throws Exception{
        // The submitter is the org element whose id is stored in the "dataValue" of the
        // "detail_attr_value" entry.
        SysOrgElement result = null;
        JSONObject data = lbpmSimulationExample.getData("detail_attr_value");
        ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
        result = sysOrgCoreService.findByPrimaryKey(data.getString("dataValue"));
        return result;
    }
    
    /**
     * 获取流程附属表单路径
     * @param modelId 流程id
     * @return
     */
    private String getModelExtendFilePath(String modelId){
        // A null or empty model id returns null without running the query. Otherwise the result is
        // the main form file name from the SysFormTemplate row for that model id, or null if no
        // row exists.
        String result = null;
        if(StringUtil.isNotNull(modelId)){
            Session session = ((IBaseDao)SpringBeanUtil.getBean("KmssBaseDao")).getHibernateSession();
            String strHql = "SELECT fdFormFileName FROM SysFormTemplate sft WHERE sft.fdModelId=:modelId"; // 拿到模板的主表单路径
            Query query = session.createQuery(strHql);
            query.setString("modelId", modelId);
            // Hibernate's uniqueResult throws if more than one row matches.
            Object hqlResult = query.uniqueResult();
            if(hqlResult != null){
                result = (String)hqlResult;
            }
        }
        return result;
    }
}
