/*
 * Answers, as JSON, whether the caller is the last handler at a process node: the answer is true
 * only when the node's matching execution has exactly one child execution. getDataJSON wraps the
 * check and turns any exception into false after logging it, so the result always carries an
 * isLastHandler key. getChildExecutions loads the process through the AccessManager, finds the
 * node's execution and collects the executions whose parent is that execution.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LbpmIsLastHandlerService implements IJSONDataBean {

    private static final Log logger = LogFactory.getLog(LbpmIsLastHandlerService.class);
    private AccessManager accessManager;

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    @Override
    public JSON getDataJSON(RequestContext requestInfo) throws Exception {
        JSONObject result = new JSONObject();
        try{
            result.put("isLastHandler",isLastHandler(requestInfo));
        }catch (Exception e){
            result.put("isLastHandler",false);
            logger.error("获取是否为最后处理人异常，默认认为不是最后处理人，不影响原有的逻辑："+e);
        }
        return result;
    }

    /**
     * 判断是否为最后处理人
     */
    private boolean isLastHandler(RequestContext requestInfo){
        // Two child executions, as with two handlers still working the node, give size 2 and
        // false. Zero children, from missing parameters or no matching execution, also give false.
        int size = getChildExecutions(requestInfo).size();
        if (size == 1){
            return true;
        }
        return false;
    }

    private List<LbpmExecution> getChildExecutions(RequestContext requestInfo){
        String processId = requestInfo.getParameter("processId");
        String nodeFactId = requestInfo.getParameter("nodeFactId");
        // A missing processId or nodeFactId yields an empty list, which the caller reads as not
        // the last handler.
        if(StringUtil.isNull(processId) || StringUtil.isNull(nodeFactId)){
            return new ArrayList<>();
        }
        LbpmProcess lbpmProcess = accessManager.get(LbpmProcess.class, processId);
        List<LbpmExecution> fdExecutions = lbpmProcess.getFdExecutions();
        LbpmNode node = lbpmProcess.getNodeByNodeId(nodeFactId);
        if(ArrayUtil.isEmpty(fdExecutions) || node == null){
            return new ArrayList<>();
        }
        LbpmExecution targetExecution = null;
        //获取当前节点的execution
        for(LbpmExecution lbpmExecution :fdExecutions){
            String taskId = lbpmExecution.getFdTaskId();
            String fdActivityId = lbpmExecution.getFdActivityId();
            String fdActivityType = lbpmExecution.getFdActivityType();
            // An execution matches only when its task id equals the node's fdId, its activity id
            // equals the requested nodeFactId and its activity type equals the node's type. The
            // first such execution is used.
            if(StringUtil.isNotNull(taskId) && taskId.equals(node.getFdId())
                    && StringUtil.isNotNull(fdActivityId) && fdActivityId.equals(nodeFactId)
                    && StringUtil.isNotNull(fdActivityType) && fdActivityType.equals(node.getFdNodeType())){
                targetExecution = lbpmExecution;
                break;
            }
        }
        List<LbpmExecution> childExecutions = new ArrayList<>();
        if(targetExecution != null){
            for(LbpmExecution lbpmExecution :fdExecutions){
                // Children are found by comparing each execution's parent id with the matched
                // execution's id across the process's full execution list.
                if(lbpmExecution.getFdParent() != null && lbpmExecution.getFdParent().getFdId().equals(targetExecution.getFdId())){
                    childExecutions.add(lbpmExecution);
                }
            }
            return childExecutions;
        }else{
            return childExecutions;
        }
    }

}
