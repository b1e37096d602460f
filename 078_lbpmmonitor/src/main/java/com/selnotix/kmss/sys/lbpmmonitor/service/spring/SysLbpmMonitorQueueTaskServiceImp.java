/*
 * Repairs the workflow dispatch queue. One path deletes queue tasks by id. Another takes root
 * process ids and, for each matching LbpmQueue, either re-dispatches it or releases the execution
 * lock it left behind. The scheduled path finds queue tasks older than five minutes and feeds
 * their ids into the same re-dispatch logic. The lock, persistence and dispatch helpers are
 * injected through setters and must be set before any call.
 */
package com.selnotix.kmss.sys.lbpmmonitor.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.DistributeLoader;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueueTask;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.ProcessQueueLock;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorQueueTaskService;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysLbpmMonitorQueueTaskServiceImp extends BaseServiceImp
        implements ISysLbpmMonitorQueueTaskService {

    private ProcessQueueLock flowQueueLock;

    private AccessManager accessManager;

    private DistributeLoader distributeLoader;

    @Override
    public void updateInterruptThread(String[] split) throws Exception {
        for (int i = 0; i < split.length; i++) {
            // Each id is deleted in its own call; a null array throws before any delete.
            accessManager.delete(LbpmQueueTask.class, split[i]);
        }
    }

    @Override
    public void updateEndOfThread(String[] split) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(LbpmQueue.class.getName());
        // Ids are matched against fdRootProcessId, and the existence check below looks up a queue
        // task by that same value, so a queue task's id and its queue's root process id serve as
        // one key.
        hqlInfo.setWhereBlock("fdRootProcessId in (:fdRootProcessId)");
        hqlInfo.setParameter("fdRootProcessId", Arrays.asList(split));
        List<LbpmQueue> findList = findList(hqlInfo);
        LbpmQueue lbpmQueue = null;
        for (LbpmQueue it : findList) {
            // A queue that still has a task is unlocked and given a fresh distribute id. The id is
            // written by HQL and also copied onto the loaded object, so the later worker
            // notification sees it.
            if (getBaseDao().isExist(LbpmQueueTask.class.getName(),
                    it.getFdRootProcessId())) {
                flowQueueLock.unlock(it);
                String distributeId = distributeLoader.getBusinessClient()
                        .getDistributeId(it);
                String hql = "update LbpmQueue set fdDistributeId = :distributeId where fdId = :fdId";
                Map<String, String> values = new HashMap<String, String>();
                values.put("distributeId", distributeId);
                values.put("fdId", it.getFdId());
                accessManager.execute(hql, values);
                it.setFdDistributeId(distributeId);
                lbpmQueue = it;
            } else {
                // A queue with no task only clears any LbpmExecution lock key built as the
                // activity type, '#' and the task id, for example "A#T" for type A and task T.
                String exHql = "update LbpmExecution e set e.fdLockedKey = null where e.fdLockedKey = :fdLockedKey";
                Map<String, String> exValues = new HashMap<String, String>();
                exValues.put("fdLockedKey",
                        new StringBuilder().append(it.getFdActivityType())
                                .append("#").append(it.getFdTaskId())
                                .toString());
                accessManager.execute(exHql, exValues);
            }
        }
        // 通知工作线程处理最后一个重新分发的队列
        if (lbpmQueue != null) {
            distributeLoader.getBusinessClient().notifyWorker(lbpmQueue);
        }
    }

    @Override
    public void updateThreadByQuartz() throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(LbpmQueueTask.class.getName());
        hqlInfo.setSelectBlock("fdId");
        hqlInfo.setWhereBlock("lbpmQueueTask.fdCreateTime < :fdCreateTime");
        // 5 * 60000 ms is 300000 ms, so only tasks created more than five minutes ago are picked
        // up.
        long etime = System.currentTimeMillis() - (5 * 60000);
        Date time = new Date(etime);
        hqlInfo.setParameter("fdCreateTime", time);
        // With fdId as the select block, findValue returns the bare ids, which are then passed on
        // as strings.
        List taskIds = findValue(hqlInfo);
        if (!ArrayUtil.isEmpty(taskIds)) {
            updateEndOfThread(ArrayUtil.toStringArray(taskIds.toArray()));
        }
    }

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    public void setFlowQueueLock(ProcessQueueLock flowQueueLock) {
        this.flowQueueLock = flowQueueLock;
    }

    public void setDistributeLoader(DistributeLoader distributeLoader) {
        this.distributeLoader = distributeLoader;
    }
}
