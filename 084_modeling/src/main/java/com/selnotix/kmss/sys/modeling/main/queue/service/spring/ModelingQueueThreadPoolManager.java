/*
 * Keeps one process-wide thread pool that runs queued work. start builds the pool and shutdown
 * drains it and clears it, and both are synchronized so they cannot overlap. submit and isStarted
 * read the volatile field without the lock, so they see the latest pool or null. Until start has
 * run, and again after shutdown, submit returns null and does not run the task.
 */
package com.selnotix.kmss.sys.modeling.main.queue.service.spring;

import com.selnotix.kmss.util.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingQueueThreadPoolManager {

    private final String THREAD_NAME = "ekp_modeling_queue_thread";

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private static final ModelingQueueThreadPoolManager INSTANCE = new ModelingQueueThreadPoolManager();

    /**
     * Volatile so that submit and isStarted, which take no lock, see the pool that start assigns
     * or the null that shutdown writes.
     */
    private volatile ExecutorService executorService;

    public ThreadPoolExecutor getThreadPoolExecutor() {
        // Both pools that start can create are ThreadPoolExecutor instances, so the cast holds
        // after start; before start, or after shutdown, this returns null.
        return (ThreadPoolExecutor) executorService;
    }

    private ModelingQueueThreadPoolManager() {
    }

    public static ModelingQueueThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start(int poolSize) {
        // A second start call while a pool is still alive does nothing, even if poolSize differs,
        // so changing the size needs shutdown first.
        if (executorService != null && !executorService.isTerminated()) {
            if (logger.isDebugEnabled()) {
                logger.debug("业务触发执行队列线程池已经启动");
            }
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("业务触发执行队列线程池大小：").append(poolSize).toString());
        }
        ThreadFactory namedThreadFactory = new NamedThreadFactory(THREAD_NAME);
        // Integer.MAX_VALUE is the marker for an unbounded pool whose threads are created on
        // demand; any other value, such as 8, gives a pool of exactly 8 threads, and a value of
        // zero or below makes newFixedThreadPool throw IllegalArgumentException.
        switch (poolSize) {
        // 　指定poolSize为int上限不设置上限
            case Integer.MAX_VALUE:
                executorService = Executors.newCachedThreadPool(namedThreadFactory);
                break;
            default:
                executorService = Executors.newFixedThreadPool(poolSize, namedThreadFactory);
                break;
        }
    }

    public synchronized void shutdown() {
        if (executorService == null) {
            return;
        }
        shutdownAndAwaitTermination(executorService);
        // Cleared only after the wait returns, so a later start builds a new pool instead of
        // returning early on the old one.
        executorService = null;
    }

    private void shutdownAndAwaitTermination(ExecutorService executorService) {
        // 停止接收新任务，但已提交的任务将继续执行
        executorService.shutdown();
        try {
            // 等待所有任务完成，最多等待60秒
            if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
                // 如果未在60秒内完成，尝试强制终止
                executorService.shutdownNow();
                // 等待强制终止完成
                if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
                    System.err.println("Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            // 如果当前线程在等待时被中断，则重新尝试强制终止
            executorService.shutdownNow();
            // 保留中断状态
            Thread.currentThread().interrupt();
        }
    }

    public Future<?> submit(Runnable task) {
        // Reads the field once into a local so the null check and the submit act on the same pool
        // even if shutdown runs at the same moment.
        ExecutorService executor = executorService;
        if (executor != null && !executor.isShutdown()) {
            return executor.submit(task);
        }
        return null;
    }

    public boolean isStarted() {
        if (executorService == null || executorService.isShutdown()) {
            return false;
        }
        return true;
    }
}
