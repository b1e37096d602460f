/*
 * Runs flow dispatching on this server: it keeps the current worker list, the invalid (missing)
 * worker ids and a consistent-hash selector over the workers, and hands itself to
 * FlowDriver.doProcess. Dispatch runs are triggered two ways once start() is called: a
 * WorkerRunMessage from the cluster message center, and an optional fixed-rate timer. Both paths
 * go through doProcessWithLock, so only one run is active at a time. refreshWorkList and
 * resetTransferInfo rewrite the shared lists under the object monitor, while the getters read the
 * atomic references without locking. shutdown undoes the registration and stops the timer.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.server;

import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.DefaultDistributeLoader;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.FlowDriver;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.WorkerRunMessage;
import com.selnotix.kmss.sys.attachment.util.ConsistentHash;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.IProcessQueueService;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.ProcessThreadPoolManager;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 流程驱动工作服务器
 * </p>
 *
 */
public class FlowWorkerServer implements FlowWorker {

    private static final Logger logger = LoggerFactory
            .getLogger(FlowWorkerServer.class);

    /**
     * Defaults to true; start() may override it from configuration, and it only gates the periodic
     * timer, not message-driven runs.
     */
    protected boolean enable = true;

    private final FlowDriver flowDriver;

    IProcessQueueService queueService;

    /**
     * Taken with tryLock so overlapping triggers skip a run instead of queueing behind it.
     */
    private final Lock lockDriveFlow = new ReentrantLock();

    private final String distributeId;

    /**
     * Holds the current worker list, swapped as a whole so readers see either the old or the new
     * list.
     */
    private final AtomicReference<List<String>> workerIds = new AtomicReference<List<String>>();

    /**
     * Null until the constructor runs and after resetTransferInfo; getMissingIds maps null to an
     * empty list.
     */
    private final AtomicReference<List<String>> missingWorkerIds = new AtomicReference<List<String>>();

    /**
     * Rebuilt from the worker list every time that list is replaced, so the two stay in step.
     */
    private final AtomicReference<ConsistentHash<String>> selector = new AtomicReference<ConsistentHash<String>>();

    /**
     * One named thread runs the periodic dispatch, so timer runs never overlap with each other.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors
            .newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable run) {
                    return new Thread(run, "FlowWorkerScheduledThread");
                }

            });

    /**
     * The loader parameter is not stored; the local server key is read once here and fixed for the
     * object's life.
     */
    public FlowWorkerServer(FlowDriver flowDriver,
            DefaultDistributeLoader loader,
            IProcessQueueService queueService, List<String> workServers) {
        this.flowDriver = flowDriver;
        this.queueService = queueService;
        distributeId = SysClusterParameter.getInstance()
                .getLocalServer().getFdKey();
        // At construction the missing list is still unset, so initWorkList starts a fresh one.
        initWorkList(workServers);
    }

    /**
     * Must be called before any dispatch happens; the constructor alone schedules nothing and
     * registers no receiver.
     */
    public void start() throws Exception {

        // 补充工作点线程默认标识
        String enableString = ResourceUtil
                .getKmssConfigString("kmss.lbpm.thread.enable");

        // Only a non-blank setting overrides the default; Boolean.valueOf gives true only for
        // "true" in any case, so any other text disables the timer.
        if (StringUtils.isNoneBlank(enableString)) {
            this.enable = Boolean.valueOf(enableString);
        }

        // Registered whatever the enable flag is, so cluster messages can still trigger dispatch
        // when the timer is off.
        MessageCenter.getInstance().registReceiver(
                WorkerRunMessage.class.getName(), new DefaultMessageReceiver() {

                    @Override
                    public void receiveMessage(IMessage message)
                            throws Exception {
                        if (message instanceof WorkerRunMessage) {
                            doProcessWithLock();
                        }
                    }
                });

        if (this.enable) {
            // First run after 3000 ms, then every 600000 ms (10 minutes); exceptions are caught so
            // one failure does not cancel later runs.
            scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        doProcessWithLock();
                    } catch (Exception ex) {
                        logger.error("ScheduledTask doProcess exception", ex);
                    }
                }
            }, 3000, 10 * 60 * 1000, TimeUnit.MILLISECONDS);
        }

    }

    /**
     * Skips the run when the thread pool is stopped or still busy, or when another run holds the
     * lock; errors from the driver are logged, not rethrown.
     */
    private void doProcessWithLock() {
        if (!ProcessThreadPoolManager.getInstance().isStarted()) {
            logger.debug("流程线程调度已停止，放弃本次流程调度执行。");
            return;
        }
        if (ProcessThreadPoolManager.getInstance().isBusying()) {
            logger.debug("流程线程池还有任务等待，放弃本次流程调度执行。");
            return;
        }
        if (lockDriveFlow.tryLock()) {
            long startTime = System.currentTimeMillis();
            try {
                flowDriver.doProcess(this);
            } catch (Exception ex) {
                logger.error("流程驱动错误", ex);
            } finally {
                lockDriveFlow.unlock();
            }

            // The elapsed time covers only the driver call, and is logged after the lock is
            // released.
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("执行本次流程任务消耗时间：")
                        .append(System.currentTimeMillis() - startTime)
                        .append("ms").toString());
            }
        }
    }

    /**
     * Any dispatcher server registered as lbpmQueueDispatcher but absent from the given list is
     * recorded as missing, without duplicates.
     */
    private void initWorkList(List<String> servers) {
        DispatcherCenter dispatchCenter = DispatcherCenter.getInstance();
        List<String> allServer = dispatchCenter
                .getDispatcherServerKeys("lbpmQueueDispatcher");

        List<String> missingIds = missingWorkerIds.get();

        if (missingIds == null) {
            missingIds = new ArrayList<String>();
        }
        for (String dispServer : allServer) {
            if (!servers.contains(dispServer)
                    && !missingIds.contains(dispServer)) {
                missingIds.add(dispServer);
            }
        }


        missingWorkerIds.set(missingIds);
        workerIds.set(servers);
        // Worker list and selector are set from the same list so hash choices match getWorkerIds.
        selector.set(new ConsistentHash<String>(servers));
    }

    /**
     * Removes every receiver for WorkerRunMessage, not only the one added in start(), then lets
     * the timer thread finish.
     */
    public void shutdown() {
        MessageCenter.getInstance().unregistAllReceiver(
                WorkerRunMessage.class.getName());
        scheduledExecutorService.shutdown();
    }

    /**
     * Example: old workers [A,B], new [B,C], no prior missing ids, queue service reports none: A
     * is added as missing and B removed, giving missing [A] and workers [B,C].
     */
    public synchronized void refreshWorkList(List<String> servers) {

        List<String> oldWorks = workerIds.get();

        List<String> missingIds = missingWorkerIds.get();
        if (missingIds == null) {
            missingIds = new ArrayList<String>();
        } else {
            // Edits a copy so a list already handed out by getMissingIds is not changed underneath
            // its reader.
            missingIds = new ArrayList<String>(missingIds);
        }

        if (!servers.isEmpty()) {
            // Ids the queue service reports as invalid for the new list are merged in first, then
            // the old-worker pass below adjusts them.
            List<String> newMissWorkers = queueService
                    .getInvalidDistributeIds(servers);

            for (String tmpServerkey : newMissWorkers) {
                if (!missingIds.contains(tmpServerkey)) {
                    missingIds.add(tmpServerkey);
                }
            }

            if (oldWorks != null) {
                for (String serverkey : oldWorks) {
                    if (!servers.contains(serverkey)) {
                        if (!missingIds.contains(serverkey)) {
                            missingIds.add(serverkey);
                        }
                    } else {
                        // A worker present in both old and new lists is cleared from missing even
                        // if the queue service listed it.
                        missingIds.remove(serverkey);
                    }
                }
            }

            workerIds.set(servers);
            selector.set(new ConsistentHash<String>(servers));

            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("当前工作服务器的工作服务器列表更新, 工作服务器为:")
                        .append(servers).append(", 无效的工作服务器为：")
                        .append(missingIds).toString());
            }
        } else {
            // With an empty list the old workers and selector are kept unchanged, so dispatch
            // keeps using the last known set.
            logger.error("工作服务器更新的流程调度服务器清单为空,流程可能存在调度停滞问题。");
        }

        // Set in both branches; on an empty list this stores an unchanged copy of the previous
        // missing ids.
        missingWorkerIds.set(missingIds);
    }

    /**
     * Reads the local key from cluster parameters again rather than using the cached distributeId
     * field.
     */
    public StringBuffer dump() {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuilder("当前流程调度服务器名为: ")
                .append(
                        SysClusterParameter.getInstance()
                                .getLocalServer().getFdKey())
                .append("\n").toString());
        sb.append(new StringBuilder("缓存的调度服务器列表为:")
                .append(workerIds.get())
                .append("\n").toString());


        return sb;
    }

    @Override
    public String getDistributeId() {
        return distributeId;
    }

    @Override
    public List<String> getMissingIds() {
        List<String> mssingIds = missingWorkerIds.get();
        if (mssingIds == null) {
            return Collections.emptyList();
        }
        return mssingIds;
    }

    @Override
    public synchronized void resetTransferInfo() {
        // Clearing to null makes getMissingIds return an empty list until the next refresh adds
        // ids.
        missingWorkerIds.set(null);
    }

    @Override
    public ConsistentHash<String> getSelector() {
        return selector.get();
    }

    @Override
    public List<String> getWorkerIds() {
        List<String> workerIdsList = workerIds.get();
        if (workerIdsList == null) {
            return Collections.emptyList();
        }
        return workerIdsList;
    }

}
