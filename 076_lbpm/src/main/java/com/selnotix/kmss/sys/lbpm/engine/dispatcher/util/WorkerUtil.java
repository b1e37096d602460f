/*
 * Holds the message codes and extension-field key prefixes shared by the loader and worker
 * servers. It also has helpers that make a load id from the database clock, format a worker as
 * ip:port, sort workers by load id and list their load ids in order.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.util;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.WorkerServer;
import com.selnotix.kmss.util.DbUtils;
import com.selnotix.kmss.util.IDGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class WorkerUtil {
    // 更新工作服务器列表的消息前缀
    public static final String MESSAGE_WORKER_PREFIX = "newest_worker_";
    //更新宕机工作列表的消息前缀
    public static final String MESSAGE_MISSING_PREFIX = "missing_worker_";
    // 通知负载更新worker列表
    public static final int REQUEST_NOTIFY_WORKERLIST = 11;
    // 通知worker执行任务
    public static final int REQUEST_NOTIFY_WORKER = 12;
    // loader发送心跳
    public static final int REQUEST_HEART_BEAT = 13;
    // 通知关闭负载均衡器
    public static final int REQUEST_SHUTDOWN_BALANCER = 15;

    /**
     * 生成负载节点标识
     */
    public static String generateLoadID() throws Exception {
        // The time comes from the database rather than the local clock, so ids created on
        // different servers share one time source; a failing database call propagates.
        Date dateForDb = DbUtils.getDbTime();
        return IDGenerator.generateID(dateForDb);
    }

    /**
     * 获取服务器IP地址
     */
    public static String getIPAddress(WorkerServer worker) {
        // String.valueOf turns a null IP into the text null, as in null:8080, rather than
        // throwing.
        return new StringBuilder(String.valueOf(worker.getFdIp())).append(":").append(worker.getFdPort()).toString();
    }

    /**
     * 根据LoadId顺序排列
     */
    public static void reorderWorkers(List<? extends WorkerServer> workers) {
        Collections.sort(workers, new Comparator<WorkerServer>() {
            @Override
            public int compare(WorkerServer o1, WorkerServer o2) {
                String loadId1 = o1.getFdLoadId();
                String loadId2 = o2.getFdLoadId();
                // Ascending by load id, so a2 and a1 become a1 and a2; a null load id on the left
                // throws NullPointerException.
                return loadId1.compareTo(loadId2) < 0 ? -1 : 1;
            }
        });
    }

    /**
     * Keeps input order and duplicates; a null list throws.
     */
    public static List<String> getWorkerLoads(List<? extends WorkerServer> workers) {
        List<String> loadIds = new ArrayList<String>();
        for (WorkerServer worker : workers) {
            loadIds.add(worker.getFdLoadId());
        }
        return loadIds;
    }
}
