/*
 * Pulls pending modeling-queue task ids from IModelingQueueExecuteService page by page and submits
 * each one to a shared thread pool as a TaskRunnable, which calls doExecute for that id. A
 * dispatch pass runs when the dispatcher starts, when a cluster message arrives, or when called
 * directly, and a ReentrantLock lets only one pass run at a time on this node. LimitCondition
 * holds the ids now running, so an id is not submitted again until its task finishes.
 * ThreadPoolMonitor turns the pool's counts into the number of tasks a pass may still submit.
 * start must run before any dispatch, because dispatchTask returns at once while the pool manager
 * is not started.
 */
package com.selnotix.kmss.sys.modeling.main.queue.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.dispatcher.IDispatcher;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.modeling.main.queue.service.IModelingQueueExecuteService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * 业务触发执行队列任务分发调度
 * 
 */
public class ModelingQueueExecuteDispatcher extends DefaultMessageReceiver implements IDispatcher, InitializingBean, DisposableBean {

    private static final Logger logger = LoggerFactory.getLogger(ModelingQueueExecuteDispatcher.class);

    public static final String MODELING_DISPATCHER_KEY = "modelingQueueExecuteDispatcher";

    private IModelingQueueExecuteService modelingQueueExecuteService;

    public void setModelingQueueExecuteService(IModelingQueueExecuteService modelingQueueExecuteService) {
        this.modelingQueueExecuteService = modelingQueueExecuteService;
    }

    /**
     * One shared manager instance owns the executor, and start, stop and destroy start or shut it
     * down.
     */
    private final ModelingQueueThreadPoolManager modelingQueueThreadPoolManager = ModelingQueueThreadPoolManager.getInstance();

    /**
     * Buffered task capacity used in the size sums; it stays Integer.MAX_VALUE until start
     * replaces it with the value from calculateQueueCapacity.
     */
    private int QUEUE_CAPACITY = Integer.MAX_VALUE;

    /**
     * Reads the configured size, defaulting to 30 when the setting is empty, and clamps it: a
     * value above 999 means unlimited (Integer.MAX_VALUE), and 1 or less becomes 1. A non-numeric
     * setting makes Integer.valueOf throw, which the catch turns into a single thread.
     */
    private int getThreadPoolSize() {
        try {
            int threadPoolSize = 30;
            String threadPool = ResourceUtil.getString("modelingQueue.threadPool.size", "sys-modeling-main");
            if (StringUtil.isNotNull(threadPool)) {
                threadPoolSize = Integer.valueOf(threadPool);
            }
            if (threadPoolSize > 999) {
                // 不限
                return Integer.MAX_VALUE;
            } else if (threadPoolSize <= 1) {
                // 0或负数按单线程处理
                return 1;
            }
            return threadPoolSize;
        } catch (Exception e) {
            int size = 1;
            logger.error("消息队列线程数初始化出错，强制设置默认线程数为：'" + size, e);
            // 异常情况仅开启1个线程
            return size;
        }
    }

    /**
     * 计算队列缓存任务数
     * 
     * @param size
     * @return
     */
    private int calculateQueueCapacity(int size) {
        // An unlimited pool gets an unlimited buffer, which also keeps size * 3 from overflowing.
        if (Integer.MAX_VALUE == size) {
            return size;
        }
        // 默认为线程池的3倍，最少100
        int c = size * 3;
        // For example, 10 threads gives 30, raised to the floor of 100, and 50 threads gives 150.
        return c < 100 ? 100 : c;
    }

    public void afterPropertiesSet() throws Exception {
        // Fails bean initialisation when the service was not injected, since every dispatch and
        // task uses it.
        Assert.notNull(modelingQueueExecuteService);
    }

    /**
     * 获取名称
     */
    public String getName() {
        return ResourceUtil.getString("sys-modeling-main:modelingQueue.modelingQueueExecuteDispatcher");
    }

    /**
     * 启动调度
     */
    public void start() {
        // The capacity must be set before dispatching, because the size sums in ThreadPoolMonitor
        // read QUEUE_CAPACITY.
        if (logger.isDebugEnabled()) {
            logger.debug("业务触发执行队列任务调度开始启动...");
        }
        // 获取线程池大小
        int threadPool = getThreadPoolSize();
        // 根据线程池大小计算缓冲任务数
        this.QUEUE_CAPACITY = calculateQueueCapacity(threadPool);
        // 初始化线程池
        this.modelingQueueThreadPoolManager.start(threadPool);
        logger.info("业务触发执行队列任务调度启动成功");
        // 启动后立即触发一次任务分发
        dispathTaskWithLock();
    }

    /**
     * 停止调度
     */
    public void stop() {
        if (logger.isDebugEnabled()) {
            logger.debug("业务触发执行队列任务调度开始停止...");
        }
        this.modelingQueueThreadPoolManager.shutdown();
        logger.info("业务触发执行队列任务调度停止完成");
    }

    /**
     * 接收消息动作，触发任务分发
     */
    public void receiveMessage(IMessage message) throws Exception {
        // The message content is ignored; any message only triggers a dispatch pass.
        dispathTaskWithLock();
    }

    /**
     * 分发任务锁，防止本机并发重复分发
     */
    private final ReentrantLock dispatchLock = new ReentrantLock();

    /**
     * 加锁分发业务触发执行队列任务，防止因为并发处理导致重复处理键值数据
     */
    public void dispathTaskWithLock() {
        // tryLock does not wait, so a call that arrives during a running pass is skipped; the
        // running pass and later triggers pick up its tasks.
        if (dispatchLock.tryLock()) {
            long startTime = System.currentTimeMillis();
            // 分发任务
            try {
                dispatchTask();
            } catch (Exception e) {
                logger.error("业务触发执行任务分发失败！", e);
            } finally {
                // Unlocking in finally keeps a failed pass from blocking every later dispatch.
                dispatchLock.unlock();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("本次业务触发执行任务分发消耗时间：" + (System.currentTimeMillis() - startTime) + "ms");
            }
        }
    }

    /**
     * 线程池监控对象
     */
    private final ThreadPoolMonitor threadPoolMonitor = new ThreadPoolMonitor();

    /**
     * 线程池监控
     * 
     */
    private class ThreadPoolMonitor {

        /**
         * Every getter reads the live executor, so values can change between calls in one
         * computation.
         */
        private ThreadPoolExecutor getThreadPoolExecutor() {
            return modelingQueueThreadPoolManager.getThreadPoolExecutor();
        }

        public int getCorePoolSize() {
            return getThreadPoolExecutor().getCorePoolSize();
        }

        public int getMaximumPoolSize() {
            return getThreadPoolExecutor().getMaximumPoolSize();
        }

        public int getLargestPoolSize() {
            return getThreadPoolExecutor().getLargestPoolSize();
        }

        public int getPoolSize() {
            return getThreadPoolExecutor().getPoolSize();
        }

        /**
         * 等待队列的任务数量
         * 
         * @return
         */
        public int getQueueSize() {
            return getThreadPoolExecutor().getQueue().size();
        }

        /**
         * 活动线程数
         * 
         * @return
         */
        public int getActiveCount() {
            return getThreadPoolExecutor().getActiveCount();
        }

        /**
         * 线程池最大+队列最大总容量
         * 
         * @return
         */
        private int getMaxSize() {
            // Capacity is maximum threads plus buffered tasks; with 30 threads and a capacity of
            // 100 this gives 130. An unlimited maximum is returned as is, so the sum cannot
            // overflow.
            int maxSize = getMaximumPoolSize();
            if (maxSize == Integer.MAX_VALUE) {
                return maxSize;
            }
            return maxSize + QUEUE_CAPACITY;
        }

        /**
         * 当前线程池+队列已存在的任务数总和
         * 
         * @return
         */
        private int getNowSize() {
            // Counts active threads, not idle pool threads, plus queued tasks.
            return getActiveCount() + getQueueSize();
        }

        /**
         * 当前线程和空间可接受的任务数
         * 
         * @return
         */
        public int getNowCanAcceptSize() {
            int maxSize = getMaxSize();
            if (maxSize == Integer.MAX_VALUE) {
                return maxSize;
            }
            // For example, 130 minus (30 active + 40 queued) leaves 60 tasks that may still be
            // submitted; the result is 0 or negative when the pool is full.
            return maxSize - getNowSize();
        }

        /**
         * 监视线程池
         */
        public void monitor() {
            // Only logs, at debug level; it changes no state and catches its own errors so a
            // dispatch pass continues.
            try {
                // 等待队列是否已满
                if (getQueueSize() >= QUEUE_CAPACITY) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("请管理员注意：业务触发执行队列线程，当前等待任务数已超过可用线程最大设定值！(" + this.toString() + ")");
                        logger.debug(limitCondition.toString());
                    }
                } else if (this.getMaximumPoolSize() <= this.getActiveCount()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("请管理员注意：业务触发执行队列线程，当前活跃线程数已达到最大设定值！(" + this.toString() + ")");
                    }
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(this.toString());
                    }
                }
            } catch (Exception e) {
                logger.error("监视业务触发执行队列线程池发生错误", e);
            }
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            // The executor is only read after the manager reports it started.
            if (modelingQueueThreadPoolManager.isStarted()) {
                sb.append("当前业务触发执行队列执行线程数为：'" + this.getActiveCount() + "';");
                sb.append("核心线程数为：'" + this.getCorePoolSize() + "';");
                sb.append("最大线程数为：'" + this.getMaximumPoolSize() + "';");
                sb.append("当前线程数为：'" + this.getPoolSize() + "';");
                sb.append("当前任务等待队列数为：'" + this.getQueueSize() + "';");
                sb.append("历史最大线程数为：'" + this.getLargestPoolSize() + "';");
            } else {
                sb.append("该服务器业务触发执行队列线程池没有启动");
            }
            return sb.toString();
        }
    }

    /**
     * 调度程序限制条件
     */
    private final LimitCondition limitCondition = new LimitCondition();

    /**
     * 限制条件
     * 
     */
    private class LimitCondition {

        /**
         * 防止并发任务处理到同一个Id，故采用并发集合
         */
        private final Collection<String> runningIds = new ConcurrentLinkedQueue<String>();

        /**
         * 判断是否可以执行该Id的任务
         * 
         * @param rootId
         * @return
         */
        public boolean canExecute(String rootId) {
            // 当前正在执行的任务，不允许下次再次执行
            return !runningIds.contains(rootId);
        }

        /**
         * 放入正在执行集合
         * 
         * @param id
         */
        public void addExecuting(String id) {
            // Called from the TaskRunnable constructor, so an id counts as running from the moment
            // its task is built, before the pool accepts it.
            runningIds.add(id);
        }

        /**
         * 从正在执行集合中移除
         * 
         * @param id
         */
        public void removeExecuted(String id) {
            // Removes a single occurrence; each id is added once per submitted task, so this frees
            // the id for later passes.
            runningIds.remove(id);
        }

        /**
         * 判断是否空闲
         * 
         * @return
         */
        public boolean isIdle() {
            return runningIds.isEmpty();
        }

        /**
         * 获取当前可接受的线程和空间总容量
         * 
         * @return
         */
        public int getNowCanAcceptSize() {
            // On error this returns 0, which makes dispatchTask end its pass early instead of
            // failing.
            try {
                return threadPoolMonitor.getNowCanAcceptSize();
            } catch (Exception e) {
                logger.error("获取当前可接受的业务触发执行队列任务数出现异常：", e);
                return 0;
            }
        }

        /**
         * 获取最大可接受的线程和空间总容量
         * 
         * @return
         */
        public int getMaxCanAcceptSize() {
            // On error this returns 0, which pageSize raises to its floor of 15.
            try {
                return threadPoolMonitor.getMaxSize();
            } catch (Exception e) {
                logger.error("获取最大可接受的业务触发执行队列任务数出现异常：", e);
                return 0;
            }
        }

        /**
         * 当前正在执行的任务数
         * 
         * @return
         */
        public int getSize() {
            return runningIds.size();
        }

        /**
         * 清空
         */
        public void clear() {
            runningIds.clear();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("当前执行业务触发执行队列Ids:");
            // Iterating a ConcurrentLinkedQueue is weakly consistent, so ids added or removed
            // during logging may or may not appear.
            Iterator<String> iter = runningIds.iterator();
            while (iter.hasNext()) {
                sb.append(iter.next());
                sb.append(", ");
            }
            return sb.toString();
        }
    }

    /**
     * 任务查询类
     */
    private final TaskQuery taskQuery = new TaskQuery();

    /**
     * 任务查询类
     * 
     */
    private class TaskQuery {

        /**
         * 每次获取的任务数量
         * 
         * @return
         */
        private int pageSize(int size) {
            // 获取最大可接受任务数量（线程+队列）
            int maxCanAcceptSize = limitCondition.getMaxCanAcceptSize();
            // 保底数据
            if (maxCanAcceptSize < 15) {
                // The page size comes from total capacity clamped to 15..500: a capacity of 130
                // gives 130 per page, an unlimited pool gives 500, and a capacity of 0 gives 15.
                return 15;
            }
            // 每页上限
            if (maxCanAcceptSize > 500) {
                return 500;
            }
            return maxCanAcceptSize;
        }

        /**
         * 查询待执行任务ID
         * 
         * @param pageNo
         * @param pageSize
         * @return
         */
        public List<String> find(int pageNo, int pageSize) {
            // 获取指定页的任务ID列表
            return modelingQueueExecuteService.getModelingQueueIds(pageNo, pageSize);
        }

        /**
         * 筛选查询结果
         * 
         * @return
         */
        public List<String> filter(List<String> list) {
            // Builds a new list without ids that are already running; a null input is returned as
            // null.
            if (list != null) {
                List<String> tmp = new ArrayList<String>();
                Iterator<String> iter = list.iterator();
                String id;
                while (iter.hasNext()) {
                    id = iter.next();
                    if (limitCondition.canExecute(id)) {
                        tmp.add(id);
                    }
                }
                return tmp;
            }
            return list;
        }
    }

    /**
     * 分页将业务触发执行队列任务分发到线程池执行，同一个Id正在执行时不会再次提交，
     * 每次提交的任务数不超过线程池当前可接受的任务数
     */
    private void dispatchTask() {
        // Returning while the pool is stopped keeps a message or a finishing task from submitting
        // to a pool that was shut down.
        if (!modelingQueueThreadPoolManager.isStarted()) {
            return;
        }
        // 当前可接受的任务数
        int acceptSize = limitCondition.getNowCanAcceptSize();
        // A full pool means nothing could be submitted, so the service query is skipped.
        if (acceptSize <= 0) {
            // 提前返回，节省资源
            return;
        }
        // 先监视线程池
        threadPoolMonitor.monitor();
        // 获取当前每次需要查询的页数大小
        int pageSize = taskQuery.pageSize(acceptSize);
        // 是否还有数据
        boolean hasMore = true;
        // 已分发任务数量
        int count = 0;
        // 批量-集合
        List<String> pageList = null;
        // 当前页数基础1
        int pageNo = 1;
        while (hasMore) {
            pageList = taskQuery.find(pageNo, pageSize);
            // A page shorter than the page size is treated as the last page, so the loop ends
            // after processing it.
            hasMore = pageList.size() == pageSize;
            if (logger.isDebugEnabled()) {
                logger.debug("正在执行业务触发执行队列分发任务，第" + pageNo + "次抓取 " + pageList.size() + " 个任务需要处理。线程等待队列可容纳任务数为："
                        + limitCondition.getNowCanAcceptSize());
                logger.debug("业务触发执行队列数据任务剩余总数：" + modelingQueueExecuteService.getCount());
            }
            // 是否有更多的数据需要查询
            if (pageList.isEmpty()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("当前分发的业务触发执行队列任务全部处理完成");
                }
                return;
            } else {
                // 过滤已经在处理队列中存在的
                pageList = taskQuery.filter(pageList);
                if (!pageList.isEmpty()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("准备分发业务触发执行队列任务数为：" + pageList.size());
                    }
                    // 重新获取当前可执行任务数量
                    acceptSize = limitCondition.getNowCanAcceptSize();
                    for (String id : pageList) {
                        // For example, with acceptSize 60 and a page of 130 ids, 60 are submitted
                        // and the pass ends on the 61st.
                        if (count >= acceptSize) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("本次分配业务触发执行队列任务数为：" + count);
                            }
                            return; // 本次分配结束
                        } else {
                            // Checked again because the filtered list may hold the same id twice,
                            // and the first submission already marked it as running through the
                            // TaskRunnable constructor.
                            if (limitCondition.canExecute(id)) {
                                // Checking before each submit stops the pass quickly if the pool
                                // is shut down in the middle of it.
                                if (!modelingQueueThreadPoolManager.isStarted()) {
                                    return; // 业务触发执行队列服务停止
                                }
                                try {
                                    // 提交到线程池，线程池拒绝时抛出异常
                                    modelingQueueThreadPoolManager.submit(new TaskRunnable(id));
                                    count++;
                                } catch (RejectedExecutionException e) {
                                    // Constructing the TaskRunnable already marked the id as
                                    // running, so a rejected submit must undo that, or the id
                                    // would never be dispatched again.
                                    limitCondition.removeExecuted(id);
                                    if (logger.isDebugEnabled()) {
                                        logger.debug("业务触发执行机制线程池暂时不接受业务触发执行任务，可能已经停止服务或者等待队列已满");
                                    }
                                    threadPoolMonitor.monitor(); // 再次监视
                                    return; // 线程池已经拒绝，结束行为
                                }
                            }
                        }
                    }
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("获取的业务触发执行队列任务已经都在队列中，继续获取");
                    }
                }
            }
            // Pages are read by number, so ids that are filtered out or still pending stay in
            // place, and later pages are reached by moving forward.
            pageNo += 1;
        }
    }

    /**
     * 业务触发执行队列多线程运行时
     */
    private class TaskRunnable implements Runnable {

        private final String id;

        /**
         * Registering the id in the constructor, not in run, closes the gap between submitting and
         * starting during which a parallel pass could submit the same id again.
         */
        public TaskRunnable(String id) {
            this.id = id;
            // 构造器添加执行运行id，放入运行集合
            limitCondition.addExecuting(id);
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            try {
                // 执行的实现逻辑
                modelingQueueExecuteService.doExecute(id);
                if (logger.isDebugEnabled()) {
                    long time = System.currentTimeMillis() - start;
                    logger.debug("业务触发执行队列任务处理完成，任务ID为：'" + id + "'，消耗:'" + time + "'毫秒");
                }
            } catch (Throwable e) {
                // Throwable is caught so an error in one task is logged with its id and elapsed
                // time instead of ending the worker thread silently.
                long time = System.currentTimeMillis() - start;
                logger.error("处理业务触发执行队列任务发生错误，任务ID为：'" + id + "'，耗时:'" + time + "'毫秒", e);
            } finally {
                doFinally();
            }
        }

        /**
         * The id is removed before asking for more work, so a new pass can pick this id again if
         * it is still pending.
         */
        private void doFinally() {
            // 执行完删除移除执行运行id
            limitCondition.removeExecuted(id);
            // 继续分发调度，如果线程池已经停止了则需要进行判断
            if (modelingQueueThreadPoolManager.isStarted()) {
                // After stop or destroy no further work is requested, which lets the pool drain.
                if (logger.isDebugEnabled()) {
                    logger.debug("自动分配业务触发执行队列其它任务");
                }
                // 处理完1个继续获取其它的待执行任务
                modelingQueueExecuteService.active();
            }
        }

    }

    /**
     * 业务触发执行队列销毁
     */
    public void destroy() throws Exception {
        // 停止线程池
        try {
            // Each step has its own try, so the running-id set is still cleared when shutdown
            // fails.
            modelingQueueThreadPoolManager.shutdown();
        } catch (Exception e) {
            logger.error("业务触发执行队列线程池停止失败：", e);
        }
        // 清空当前运行ID
        try {
            limitCondition.clear();
        } catch (Exception e) {
            logger.error("清空当前运行业务触发执行队列任务ID出错：", e);
        }
    }

}
