/*
 * After an administrator operation completes, deletes the process's error queue entries that
 * belong to the current branch. When no entries exist, or when every entry was deleted, it moves
 * the process status from "21" to "20". handleEvent filters the event, and deleteErrorQueues
 * chooses the entries. getBranchExecution, applied both to the current execution and to each
 * entry's task, defines what counts as the same branch.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.events.AdminOperationExecutionEvent;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.IProcessErrorQueueService;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程错误队列数据删除监听器
 * 
 *
 */
public class ProcessErrorQueueDeleteListener implements IEventListener {

    /**
     * Set through setProcessErrorQueueService; it finds and deletes the queue entries.
     */
    private IProcessErrorQueueService processErrorQueueService;

    @Override
    public void handleEvent(EventExecutionContext execution, String parameter)
            throws Exception {
        // Other event types, and admin results other than COMPLETEDESULT, leave the queues
        // untouched.
        if (execution.getEvent() instanceof AdminOperationExecutionEvent) {
            AdminOperationExecutionEvent evt = (AdminOperationExecutionEvent) execution
                    .getEvent();
            if (ExecuteResult.COMPLETEDESULT.equals(evt.getExecuteResult())) {
                deleteErrorQueues(execution);
            }
        }
    }

    /**
     * 删除错误队列数据
     * 
     * @param execution
     */
    private void deleteErrorQueues(EventExecutionContext execution) {
        LbpmProcess process = execution.getProcessInstance();
        AccessManager accessManager = execution.getAccessManager();
        List<LbpmErrorQueue> errorQueues = processErrorQueueService
                .findErrorQueues(process);
        // 错误队列为空，更新流程状态为运行中
        if (errorQueues.isEmpty()) {
            updateProcessStatusToActivated(process, accessManager);
        } else {
            // 获取分支执行实例
            Execution branchExecution = getBranchExecution(
                    execution.getExecution());
            if (branchExecution != null) {
                List<LbpmErrorQueue> deletQueues = new ArrayList<LbpmErrorQueue>();
                for (LbpmErrorQueue errorQueue : errorQueues) {
                    // An entry whose branch cannot be resolved is deleted along with the entries
                    // on the current branch.
                    String oeid = getBranchExecutionId(errorQueue, process);
                    if (StringUtil.isNull(oeid)
                            || branchExecution.getFdId().equals(oeid)) {
                        deletQueues.add(errorQueue);
                    }
                }
                processErrorQueueService.delete(deletQueues);
                // 如果删除队列数与当前错误队列一致，则更新流程状态为运行中
                if (deletQueues.size() == errorQueues.size()) {
                    updateProcessStatusToActivated(process, accessManager);
                }
            }
        }
    }

    /**
     * 获取分支执行实例：向上查找，直到父执行实例为空或处于并发状态
     * 
     * @param execution
     * @return
     */
    private Execution getBranchExecution(Execution execution) {
        // With root (concurrent), then A, then B, starting from B climbs to A, whose parent is
        // concurrent, and returns A; with no concurrent ancestor, the root is returned.
        Execution parent = execution.getFdParent();
        if (parent != null && !"concurrent".equals(parent.getFdState())) {
            return getBranchExecution(parent);
        }
        return execution;
    }

    /**
     * 通过错误队列的任务id查询分支执行实例ID
     * 
     * @param queue
     * @param process
     * @return
     */
    private String getBranchExecutionId(LbpmErrorQueue queue,
            LbpmProcess process) {
        String taskId = queue.getFdTaskId();
        if (StringUtil.isNotNull(taskId)) {
            // The entry's task id is matched against the process's executions, and the first match
            // is mapped to its branch; an empty task id or no match returns null.
            List<LbpmExecution> executions = process.getFdExecutions();
            for (LbpmExecution execution : executions) {
                if (taskId.equals(execution.getFdTaskId())) {
                    return getBranchExecution(execution).getFdId();
                }
            }
        }
        return null;
    }

    /**
     * 更新流程状态为运行中
     * 
     * @param process
     * @param accessManager
     */
    private void updateProcessStatusToActivated(LbpmProcess process,
            AccessManager accessManager) {
        // Only status "21" is changed; any other status is left as it is and nothing is saved.
        if ("21".equals(process.getFdStatus())) {
            process.setFdStatus("20");
            accessManager.update(process);
        }
    }

    public void setProcessErrorQueueService(
            IProcessErrorQueueService processErrorQueueService) {
        this.processErrorQueueService = processErrorQueueService;
    }
}
