/*
 * Routes an automatic branch node. The outgoing transitions are sorted by priority, and the first
 * one whose condition evaluates to true is chosen. Formula errors, other errors and the case where
 * no condition holds each become a TransitionNotFoundException whose message names the node as
 * "id.name". On success it writes a system audit note that describes the chosen line, which may
 * carry the notify type of a review node at the destination, and then takes that transition.
 * getActionInfo builds the line description as a quoted name or, with language support, as a JSON
 * object.
 */
package com.selnotix.kmss.sys.lbpmservice.node.autobranchnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.FormulaRuntimeException;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractAutoNodeBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.exception.TransitionNotFoundException;
import com.selnotix.kmss.sys.lbpmservice.node.reviewnode.ReviewNode;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class AutoBranchNodeBehavior extends AbstractAutoNodeBehaviour {

    private static final Logger logger = LoggerFactory
            .getLogger(AutoBranchNodeBehavior.class);

    @Override
    public void execute(TaskExecutionContext context) throws Exception {

        if (logger.isDebugEnabled()) {
            logger.debug("@@执行条件分支节点服务中......");
        }

        AbstractNode nodeDefinition = (AbstractNode) context
                .getNodeDefinition();
        // Stays true unless a condition returns Boolean.TRUE; it also stays true when there are no
        // outgoing transitions.
        boolean allCondFalse = true;
        WorkflowRuntimeException ex = null;
        String transitionId = null;
        // Holds the transition being evaluated, so an error message can name the branch whose
        // formula failed.
        String branchName = "";
        String actionInfo = "sys-lbpmservice:lbpmOperations.fdOperType.system.autobranch";
        try {
            List<LineTransition> transitionList = nodeDefinition
                    .getOutgoingTransitions();
            // Sorts the returned list in place, lowest priority number first. Priorities 2, 1 and
            // 3 are evaluated in the order 1, 2, 3.
            Collections.sort(transitionList, new Comparator<LineTransition>() {
                @Override
                public int compare(LineTransition o1, LineTransition o2) {
                    return o1.getPriority() - o2.getPriority();
                }
            });

            for (LineTransition tran : transitionList) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("@@条件:")
                            .append(tran.getCondition()).toString());
                }
                // Falls back to the condition text when the line has no name.
                branchName = StringUtil.isNotNull(tran.getName()) ? tran
                        .getName() : tran.getCondition();
                // A missing condition throws IllegalArgumentException, which the generic catch
                // below reports with the autobranch.error key.
                Assert.notNull(tran.getTransitionCondition(), new StringBuilder("节点")
                        .append(nodeDefinition.getId()).append("条件公式不能为空")
                        .toString());
                Boolean value = tran.getTransitionCondition().evaluate(context.getExecution());
                // A null result counts as false.
                if(value != null && value){
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuilder("@@条件:")
                                .append(tran.getCondition()).append("成立！！！")
                                .toString());
                    }
                    allCondFalse = false;
                    // The key is followed by "%%" and then the description of the chosen line.
                    actionInfo = "sys-lbpmservice:lbpmOperations.fdOperType.system.autobranchInfo%%";
                    actionInfo += this.getActionInfo(tran);

                    transitionId = tran.getId();
                    // The first true condition wins; lines after it are not evaluated even when
                    // their conditions would also hold.
                    break;
                }
            }

        } catch (FormulaRuntimeException e) {
            // 记录错误日志
            logger.error(
                    new StringBuilder("流程条件分支公式运算出错:").toString(), e);

            // This catch must come before the catch for Exception; formula failures get their own
            // message key together with the failing branch.
            NotifyMessageKey notifyMessageKey = new NotifyMessageKey(
                    "sys-lbpmservice:lbpmProcess.notify.autobranch.formula.error");
            notifyMessageKey.addReplaceParameter("nodeName",
                    new StringBuilder(
                            String.valueOf(context.getNodeInstance()
                                    .getFdFactNodeId())).append(".")
                            .append(context.getNodeInstance()
                                    .getFdFactNodeName()).toString());
            notifyMessageKey.addReplaceParameter("branchName", branchName);
            throw new TransitionNotFoundException(
                    notifyMessageKey, context, e);
        } catch (Exception e) {
            // Catches every other failure, including the assertion above.
            logger.error(
                    new StringBuilder("流程条件分支运算出错:").toString(), e);
            // 记录错误日志
            NotifyMessageKey notifyMessageKey = new NotifyMessageKey(
                    "sys-lbpmservice:lbpmProcess.notify.autobranch.error");
            notifyMessageKey.addReplaceParameter("nodeName",
                    new StringBuilder(
                            String.valueOf(context.getNodeInstance()
                                    .getFdFactNodeId())).append(".")
                            .append(context.getNodeInstance()
                                    .getFdFactNodeName()).toString());
            notifyMessageKey.addReplaceParameter("branchName", branchName);
            throw new TransitionNotFoundException(
                    notifyMessageKey, context, e);
        }

        // Reached when no condition returned true. Errors never reach this point because both
        // catches rethrow.
        if (allCondFalse) {
            logger.error("流程条件分支没有找到符合条件的流向。");
            NotifyMessageKey notifyMessageKey = new NotifyMessageKey(
                    "sys-lbpmservice:lbpmProcess.notify.autobranch.nocondition.istrue");
            notifyMessageKey.addReplaceParameter("nodeName",
                    new StringBuilder(
                            String.valueOf(context.getNodeInstance()
                                    .getFdFactNodeId())).append(".")
                            .append(context.getNodeInstance()
                                    .getFdFactNodeName()).toString());

            throw new TransitionNotFoundException(
                    notifyMessageKey, context);

        }

        // 审批记录记录隐式操作（系统自动操作）
        String actionName = "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.system;sys-lbpmservice:lbpmOperations.fdOperType.system.autobranch";

        /*
        ################################## 判断是否流转选择人工节点 start##################################
         */
        List<LineTransition> lineTransitions = context.getNodeDefinition().getOutgoingTransitions();
        String notifyType = "";
        // At this point transitionId is set, because allCondFalse turns false only in the same
        // step that assigns it.
        for (LineTransition lineTransition : lineTransitions) {
            // 判断是否是当前的流程走向
            if (transitionId.equals(lineTransition.getId())) {
                NodeDefinition node = lineTransition.getDestination();
                // Only a ReviewNode destination supplies a notify type; any other destination
                // leaves it empty.
                if( node instanceof ReviewNode ){
                    // 取流向上节点的 {通知方式}
                    notifyType = ((ReviewNode) node).getNotifyType();
                }
            }
        }

        AuditNoteContext auditNoteContext = new AuditNoteContext(context,actionName, actionInfo);

        // 设置隐藏执行参数的通知方式
        if(StringUtil.isNotNull(notifyType)){
            // 先获取通知方式
            auditNoteContext.getNotifyType();
            // 获取临时参数
            Map<String,Object> map = context.getExecuteParameters().getTempParameters();
            // 判断是否是隐藏设置的通知方式参数
            if(map != null && map.containsKey("notifyType") && "{}".equals(map.get("notifyType"))){
                // The destination's notify type replaces the note's value only when the temp
                // parameter notifyType is exactly the string "{}".
                auditNoteContext.setNotifyType(notifyType);
            }

        }
        // The audit note is saved before the transition is taken.
        context.getServiceManager().getLbpmAuditNoteAccessService()
                .add(auditNoteContext);
        /*
          ################################## end ##################################
         */

        if (logger.isDebugEnabled()) {
            logger.debug("@@执行条件分支节点服务结束。");
        }

        context.takeTransitionId(transitionId);
    }

    /**
     * Plain form: a line with id L1 and name "Yes" gives "\"L1.Yes\"".
     */
    private String getActionInfo(LineTransition line) {
        if (NodeInstanceUtils.isLangSuportEnabled()) {
            return getActionInfo4Lang(line);
        }
        StringBuffer buff = new StringBuffer();
        buff.append("\"").append(getLineName(line)).append("\"");
        return buff.toString();
    }

    /**
     * Builds {"type":"node","value":{id:langs},"showId":"1","defMap":{id:name}}. A named line is
     * keyed by its own id; an unnamed line is keyed by its destination node's id, with that node's
     * nodeName translations, or "" when the node has no langs.
     */
    private String getActionInfo4Lang(LineTransition line) {
        JSONObject json = new JSONObject();
        json.accumulate("type", "node");
        JSONObject jo = new JSONObject();
        JSONObject def = new JSONObject();
        if (StringUtil.isNotNull(line.getName())) {
            jo.accumulate(line.getId(), line.getLangs());
            def.accumulate(line.getId(), line.getName());
        } else {
            NodeDefinition toNode = line.getDestination();
            if (StringUtil.isNotNull(toNode.getLangs())) {
                JSONObject langs = JSONObject.fromObject(toNode.getLangs());
                jo.accumulate(toNode.getId(), langs.get("nodeName"));
            }else{
                jo.accumulate(toNode.getId(), "");
            }
            def.accumulate(toNode.getId(), toNode.getName());
        }

        json.accumulate("value", jo);
        json.accumulate("showId", "1");
        json.accumulate("defMap", def);
        return json.toString();
    }

    /**
     * A named line gives "lineId.name"; an unnamed line gives "nodeId.nodeName" of its
     * destination.
     */
    private String getLineName(LineTransition line) {
        String name = line.getName();
        if (StringUtil.isNotNull(name)) {
            return new StringBuilder(String.valueOf(line.getId())).append(".")
                    .append(name).toString();
        }
        NodeDefinition toNode = line.getDestination();
        return new StringBuilder(String.valueOf(toNode.getId())).append(".")
                .append(toNode.getName()).toString();
    }
}
