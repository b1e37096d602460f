/*
 * Sends a history task back to an earlier node. execute sets the finish date of the earlier
 * history task and notifies. getExecuteResult then stores the target node id, its expecter and the
 * history task id in temp parameters and routes to the target. After that the node is marked with
 * route type BACK and an LbpmHistoryHandlerBackEvent fires. NodeBackHandlerSetterListener consumes
 * the stored target and expecter when that node looks up its handlers.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

public class NodeBackOperator extends BackOperator {
    /**
     * Target node definition; its id is both the routing target and the match key used by
     * NodeBackHandlerSetterListener.
     */
    private NodeDefinition backToNode;
    private String preHistoryTaskId;

    public NodeBackOperator(NodeDefinition backToNode, String preHistoryTaskId) {
        this.backToNode = backToNode;
        this.preHistoryTaskId = preHistoryTaskId;

    }

    @Override
    public ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
        context.getExecuteParameters().setExpectMainModelStatus("11");
        context.getExecuteParameters().putTempParameters(BackInfoListener.BACK_TO_NODE_FACTID, backToNode.getId());
        context.getExecuteParameters().putTempParameters(BackInfoListener.BACK_TO_NODE_EXPECTER, getBackToExpecter(context, preHistoryTaskId));
        context.getExecuteParameters().putTempParameters(BackInfoListener.PRE_HISTORY_TASKID, preHistoryTaskId);
        context.takeNodeId(backToNode.getId());
        return ExecuteResult.COMPLETEDESULT;
    }

    @Override
    public ExecuteResult execute(TaskExecutionContext context, OperationParameters parameters) throws Exception {
        //更新当前历史任务的完成时间
        updateHistoryTaskfinishDate(context, preHistoryTaskId);

        sendNotify(context);

        ExecuteResult executeResult = getExecuteResult(context, parameters);
        // Set after getExecuteResult, so the node saved here is marked as routed back.
        context.getNodeInstance().setFdRouteType("BACK");
        context.getAccessManager().update(context.getNodeInstance());
        context.fire(new LbpmHistoryHandlerBackEvent(parameters, preHistoryTaskId, backToNode.getId()));
        return executeResult;
    }
}
