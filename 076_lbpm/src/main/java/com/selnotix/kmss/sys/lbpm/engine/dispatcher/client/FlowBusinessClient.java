/*
 * Routes process queue entries to dispatcher servers and wakes the chosen server. Each non-empty
 * server list builds a new consistent-hash selector that atomically replaces the old one and adds
 * keys to a lookup table. getDistributeId hashes a queue's root process id, so entries sharing a
 * root process land on the same server while the list is unchanged. notifyWorker resolves the
 * stored distribute id through the table and sends a WorkerRunMessage, logging failures instead of
 * throwing.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.client;

import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.WorkerRunMessage;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.DistributeIdNotEmptyException;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.NoAvailableWorkerException;
import com.selnotix.kmss.sys.attachment.util.ConsistentHash;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 流程业务客户端
 * 
 */
public class FlowBusinessClient implements BusinessClient {

    private static final Logger logger = LoggerFactory.getLogger(FlowBusinessClient.class);

    /**
     * Keys are only added, never removed, so a server dropped from a later list still resolves for
     * entries assigned earlier.
     */
    private final ConcurrentHashMap<String, String> workerTables = new ConcurrentHashMap<>();

    /**
     * Stays null until a non-empty list arrives; until then getDistributeId throws
     * NoAvailableWorkerException.
     */
    private final AtomicReference<ConsistentHash<String>> selector = new AtomicReference<>();

    public FlowBusinessClient(List<String> servers) {
        refreshWorkList(servers);
    }

    public void refreshWorkList(List<String> servers) {
        // A null or empty list leaves the previous selector in place instead of clearing it.
        if(!CollectionUtils.isEmpty(servers)) {
            //有调度服务器时才初始化客户端算法索引
            selector.set(new ConsistentHash<>(initWorkerTables(servers)));
        } else {
            //流程无调度服务器，不初始化算法索引
            logger.warn("客户端更新的流程调度服务器清单为空,流程可能存在调度分发问题，5分钟后将会重新刷新该清单。");
        }
        if(logger.isDebugEnabled()) {
            logger.debug(
                    new StringBuilder("当前分发服务器的工作服务器列表更新, 工作服务器为:").append(servers).toString());
        }
    }

    /**
     * Maps each key to itself and returns the same list to serve as the hash nodes.
     */
    private Collection<String> initWorkerTables(List<String> workers) {
        for (String workerKey : workers) {
            workerTables.put(workerKey, workerKey);
        }
        return workers;
    }

    @Override
    public String getDistributeId(LbpmQueue queue)
            throws NoAvailableWorkerException,DistributeIdNotEmptyException {
        ConsistentHash<String> selectorToUse = selector.get();
        if(selectorToUse == null) {
            throw new NoAvailableWorkerException("无有效的流程调度服务器可用。");
        }
        final String workerId = selectorToUse.get(queue.getFdRootProcessId());
        // An empty selector result is reported along with the process id and queue id.
        if(StringUtil.isNull(workerId)) {
            throw new DistributeIdNotEmptyException(queue.getFdProcessId(), queue.getFdId());
        }
        return workerId;
    }

    @Override
    public void notifyWorker(LbpmQueue queue) {
        String workerId = queue.getFdDistributeId();
        // Entries without a distribute id are skipped without logging.
        if(StringUtil.isNull(workerId)) {
            return;
        }
        String serverKey = workerTables.get(workerId);
        if(StringUtil.isNull(serverKey)) {
            logger.error(
                    new StringBuilder("分发流程事件 [流程ID:").append(queue.getFdProcessId()).append("，分发标识：").append(workerId)
                            .append("] 时获取不到分配的服务器地址，忽略通知工作服务器操作").toString());
            return;
        }

        try {
            // Send failures are only logged, so the caller continues.
            MessageCenter.getInstance().sendToServer(new WorkerRunMessage(serverKey), serverKey);
        } catch (Exception ex) {
            logger.error(new StringBuilder("分发流程事件 [流程ID:").append(queue.getFdProcessId())
                    .append("，分发服务器：").append(serverKey).append("] 时出错").toString(), ex);
        }
    }

    public StringBuffer dump() {
        StringBuffer sb = new StringBuffer();
        sb.append(
                new StringBuilder("当前流程客户端名为: ").append(SysClusterParameter.getInstance().getLocalServer().getFdKey())
                        .append("\n").toString());
        sb.append(new StringBuilder("缓存的调度服务器列表为:").append(workerTables.keySet()).append("\n").toString());
        return sb;
    }

}
