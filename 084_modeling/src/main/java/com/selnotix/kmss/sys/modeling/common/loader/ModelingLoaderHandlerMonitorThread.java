/*
 * Lazily created singleton that owns a one-thread ScheduledThreadPoolExecutor and uses it to run
 * itself once, one minute after schedule is called. The run delegates to the doRun method of the
 * modelingLoaderHandlerMonitorTask bean. start must come before schedule, since schedule does
 * nothing while the executor is null.
 */
package com.selnotix.kmss.sys.modeling.common.loader;

import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingLoaderHandlerMonitorThread implements Runnable {
    private static Logger logger = LoggerFactory.getLogger(ModelingLoaderHandlerMonitorThread.class);

    private static ModelingLoaderHandlerMonitorThread instance = null;

    // 线程池
    ScheduledThreadPoolExecutor executor;

    @Override
    public void run() {
        try {
            doRun();
        } catch (Exception ex) {
            logger.error("注销历史的统计触发日志定时器任务出错了", ex);
        }
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new ModelingLoaderHandlerMonitorThread();
        }
    }

    public static ModelingLoaderHandlerMonitorThread getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public synchronized void start() {
        if (executor != null) {
            return;
        }
        executor = new ScheduledThreadPoolExecutor(1);
    }

    public synchronized void shutdown() {
        if (executor == null) {
            return;
        }
        executor.shutdown();
        executor = null;
        // Clearing the singleton means the next getInstance builds a fresh object with no
        // executor, so start can create a new pool.
        instance = null;
    }

    /**
     * 调度任务，延迟一分钟后执行
     */
    public void schedule() {
        if (executor == null) {
            return;
        }
        // 60 * 1000 ms is one minute. The task object is the current singleton, read before
        // shutdown clears it.
        executor.schedule(instance, 60 * 1000, TimeUnit.MILLISECONDS);
    }

    public void doRun() throws Exception {
        ModelingLoaderHandlerMonitorTask monitorTaskService = (ModelingLoaderHandlerMonitorTask) SpringBeanUtil.getBean("modelingLoaderHandlerMonitorTask");
        monitorTaskService.doRun();
    }
}
