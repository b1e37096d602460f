package com.selnotix.kmss.sys.readlog.service.spring;

import com.selnotix.kmss.sys.quartz.SysQuartzConfig;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.scheduler.Identifiable;
import com.selnotix.kmss.sys.quartz.service.ISysQuartzJobService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.thread.NamedThreadFactory;

import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThreadReadLogCountPoolUtil implements
        SysQuartzConfig {

    private final Log logger = LogFactory.getLog(ThreadReadLogCountPoolUtil.class);

    /**
     * Holds the ids of Identifiable tasks that are queued or running. A second task with the same
     * id is refused until the first one finishes.
     */
    private final ConcurrentHashMap<String, Boolean> runningIds = new ConcurrentHashMap<String, Boolean>();

    private static ThreadReadLogCountPoolUtil instance = null;

    private volatile ScheduledThreadPoolExecutor executorService;

    private Integer threadPoolSize = null;

    public Integer getThreadPoolSize() {
        if (threadPoolSize == null) {
            // 如果未设实际线程池大小，通过配置参数设置
            try {
                threadPoolSize = new com.selnotix.kmss.sys.quartz.model.SysQuartzConfig()
                        .getThreadPoolQueueSize();
            } catch (Exception e) {
                logger.warn(e);
            }
            // A configured size that is missing, fails to load, or is below 1 falls back to 10.
            if (threadPoolSize == null || threadPoolSize.intValue() < 1) {
                threadPoolSize = 10; // 缺省到10
            }
        }
        return threadPoolSize;
    }

    public void setThreadPoolSize(Integer threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
        // Must be called after start(), because executorService is null until then.
        getThreadPoolExecutor().setCorePoolSize(threadPoolSize);
    }

    ScheduledThreadPoolExecutor getThreadPoolExecutor() {
        return executorService;
    }

    private ThreadReadLogCountPoolUtil() {
    }

    public static ThreadReadLogCountPoolUtil getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new ThreadReadLogCountPoolUtil();
        }
    }

    /**
     * 启动线程池
     */
    public synchronized void start() {
        if (executorService != null) {
            return;
        }
        ThreadFactory factory = new NamedThreadFactory("ekp_quartz_thread");
        // The pool has a fixed core size. Tasks beyond it wait in the executor's unbounded delay
        // queue.
        executorService = (ScheduledThreadPoolExecutor) Executors
                .newScheduledThreadPool(getThreadPoolSize(), factory);
    }

    /**
     * 停止线程池
     */
    public synchronized void shutdown() {
        if (executorService == null) {
            return;
        }
        executorService.shutdown();
        executorService = null;
        // Shutdown also drops the singleton, so the next getInstance() builds a fresh instance
        // with an unstarted pool and an empty id set.
        instance = null;
        runningIds.clear();
    }

    /**
     * 提交线程，在线程池空闲时执行
     *
     * @param task
     *            执行任务
     */
    public void submit(Runnable task) {
        if (!isStarted()) {
            throw new RuntimeException(
                    "the ThreadPool has not started or has been shutdown!");
        }
        ProxyTask proxyTask = new ProxyTask(task);
        if (proxyTask.canRun) {
            // A refused duplicate is logged and dropped, not queued for later.
            executorService.submit(proxyTask);
        } else {
            logger.warn(buildWarnMessage(proxyTask.id));
        }
    }

    /**
     * 提交线程，在指定的时间执行
     *
     * @param task
     *            执行任务
     * @param startTime
     *            执行时间
     */
    public void schedule(Runnable task, Date startTime) {
        if (!isStarted()) {
            throw new RuntimeException(
                    "the ThreadPool has not started or has been shutdown!");
        }
        ProxyTask proxyTask = new ProxyTask(task);
        if (proxyTask.canRun) {
            // A null start time runs the task at once. A time in the past gives a negative delay,
            // which the executor also runs immediately.
            long initialDelay = startTime == null ? 0
                    : startTime.getTime() - System.currentTimeMillis();
            executorService.schedule(proxyTask, initialDelay,
                    TimeUnit.MILLISECONDS);
        } else {
            logger.warn(buildWarnMessage(proxyTask.id));
        }
    }

    /**
     * 检测启动线程池
     *
     * @return
     */
    public boolean isStarted() {
        if (executorService == null || executorService.isShutdown()) {
            return false;
        }
        return true;
    }

    /**
     * 队列是否已满：容量为线程池大小+10，最少300
     *
     * @return
     */
    public boolean isQueueFull() {
        if (!isStarted()) {
            return true;
        }
        int _ThreadPoolSize = getThreadPoolSize() + 10;
        // The limit is pool size + 10, but never below 300. For example, size 10 gives 300 and
        // size 400 gives 410. Neither submit nor schedule checks this method.
        if (executorService.getQueue().size() >= (
                _ThreadPoolSize > 300 ? _ThreadPoolSize : 300)) {
            return true;
        }
        return false;
    }

    /**
     * 获取正在执行的任务ID
     *
     * @return
     */
    public Enumeration<String> getRunningIds() {
        return runningIds.keys();
    }

    private class ProxyTask implements Runnable {

        private Runnable runnable = null;
        private String id = null;
        private boolean canRun = true;

        private ProxyTask(Runnable runnable) {
            this.runnable = runnable;
            if (runnable instanceof Identifiable) {
                id = ((Identifiable) runnable).id();
                if (StringUtil.isNotNull(id)) {
                    // putIfAbsent claims the id atomically, and canRun becomes false if another
                    // task with that id is already registered. Tasks with an empty id, or that are
                    // not Identifiable, always run.
                    canRun = runningIds.putIfAbsent(id, Boolean.TRUE) == null;
                }
            }
        }

        @Override
        public void run() {
            try {
                if (canRun) {
                    logger.debug(new StringBuilder().append("定时任务[").append(id)
                            .append("]开始执行").toString());
                    runnable.run();
                } else {
                    logger.warn(buildWarnMessage(id));
                }
            } finally {
                // Only the task that claimed the id releases it, so a refused duplicate cannot
                // remove the running task's entry.
                if (canRun && StringUtil.isNotNull(id)) {
                    runningIds.remove(id);
                }
            }
        }
    }

    private ISysQuartzJobService sysQuartzJobService;

    public ISysQuartzJobService getSysQuartzJobService() {
        if (sysQuartzJobService == null) {
            sysQuartzJobService = (ISysQuartzJobService) SpringBeanUtil.getBean("sysQuartzJobService");
        }
        return sysQuartzJobService;
    }

    public String buildWarnMessage(String id) {
        SysQuartzJob sysQuartzJob = null;
        try {
            sysQuartzJob = (SysQuartzJob) this.getSysQuartzJobService()
                    .findByPrimaryKey(id);
        } catch (Exception e) {
            logger.error(e);
        }
        StringBuffer message = new StringBuffer();
        message.append("定时任务[").append(id);
        // The job subject is added only when the id matches a stored job. If the lookup fails, the
        // error is logged and the message keeps just the id.
        if (sysQuartzJob != null) {
            message.append(":").append(
                    ResourceUtil.getString(sysQuartzJob.getFdSubject()));
        }
        message.append("]并发执行（已经有一个相同的任务正在执行），本次禁止执行!");
        return message.toString();
    }

}
