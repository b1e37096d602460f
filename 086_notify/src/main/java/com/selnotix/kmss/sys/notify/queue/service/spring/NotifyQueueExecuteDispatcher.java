/*
 * Pulls pending notification IDs from notifyQueueExecuteService page by page and hands them to two
 * thread pools, a main pool and an extend pool. Each round takes only as many IDs as the pool can
 * hold at that moment, and skips IDs that are already registered as running. A round starts at the
 * end of start() and on every received cluster message. A non-blocking lock makes rounds run one
 * at a time; a trigger that arrives during a round is dropped, not queued. Main-pool tasks
 * register their ID when they are created and release it when they finish, then call the service's
 * active() while the pool is still started.
 */
package com.selnotix.kmss.sys.notify.queue.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.dispatcher.IDispatcher;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.notify.model.SysNotifyConfig;
import com.selnotix.kmss.sys.notify.queue.service.INotifyQueueExecuteService;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Works as a cluster message receiver that starts dispatch rounds and as a Spring bean whose
 * afterPropertiesSet and destroy frame its lifecycle; start() must run before any round can submit
 * work, because dispatch returns early while a pool is not started.
 */
public class NotifyQueueExecuteDispatcher extends DefaultMessageReceiver
        implements IDispatcher, InitializingBean, DisposableBean {

    private static final Log logger = LogFactory.getLog(NotifyQueueExecuteDispatcher.class);

    public static final String NOTIFY_DISPATCHER_KEY = "notifyQueueExecuteDispatcher";

    public void setNotifyQueueExecuteService(INotifyQueueExecuteService notifyQueueExecuteService) {
        this.notifyQueueExecuteService = notifyQueueExecuteService;
    }

    private INotifyQueueExecuteService notifyQueueExecuteService;

    /**
     * Both managers come from getInstance(), and the field initializers further down (monitors,
     * limit conditions, queries) are built from them in textual order.
     */
    private final NotifyQueueThreadPoolManager notifyQueueThreadPoolManager = NotifyQueueThreadPoolManager.getInstance();
    private final NotifyExtendQueueThreadPoolManager notifyExtendQueueThreadPoolManager = NotifyExtendQueueThreadPoolManager.getInstance();

    // 队列容量，启动时根据线程数重新计算
    private int QUEUE_CAPACITY = Integer.MAX_VALUE;
    // 扩展队列容量，启动时根据线程数重新计算
    private int EXTEND_QUEUE_CAPACITY = Integer.MAX_VALUE;

    /**
     * 获取当前线程池配置数目。
     */
    private int getThreadPoolSize() {
        // Falls back to 30 threads when no size is configured. Any parse error, for example a
        // non-numeric value, is caught below and yields 20.
        try {
            int threadPool = 30;
            SysNotifyConfig config = new SysNotifyConfig();
            String tempSize = config.getNotifyQueueThreadPoolSize();
            if (StringUtil.isNotNull(tempSize)) {
                threadPool = Integer.parseInt(tempSize);
            }
            // The configured value is clamped: "1000" gives Integer.MAX_VALUE (unbounded), "0" or
            // "-5" gives 1, and "50" is returned unchanged.
            if (threadPool > 999) {
                return Integer.MAX_VALUE;
            } else if (threadPool <= 1) {
                return 1;
            }
            return threadPool;
        } catch (Exception e) {
            // Fallback used when reading or parsing the configured size throws.
            int size = 20;
            logger.error("消息队列线程数初始化出错，强制设置默认线程数为：'" + size, e);
            return size;
        }
    }

    /**
     * 根据线程数计算队列容量
     * 为线程数的3倍，最小为100
     */
    private int calculateQueueCapacity(int factor) {
        // MAX_VALUE passes through unchanged so that multiplying by 3 cannot overflow.
        if (Integer.MAX_VALUE == factor) {
            return factor;
        }
        // Example: 30 threads gives 90, which is raised to the floor of 100; 50 threads gives 150.
        int q = factor * 3;
        return q < 100 ? 100 : q;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Fails bean initialization when the service was not injected, since queries, counts and
        // task execution all go through it.
        Assert.notNull(notifyQueueExecuteService);
    }

    @Override
    public String getName() {
        // Display name is read from the sys-notify resource bundle, so it follows the configured
        // locale.
        return ResourceUtil.getString("sys-notify:notifyQueue.notifyQueueExecuteDispatcher");
    }

    @Override
    public void start() {
        // 启动线程池
        if (logger.isDebugEnabled()) {
            logger.debug("消息队列任务调度开始启动...");
        }
        // 先启动消息机制
        int threadPool = getThreadPoolSize();
        // The capacity has to be set before the first dispatch below, because
        // ThreadPoolMonitor.getMaxSize reads QUEUE_CAPACITY.
        QUEUE_CAPACITY = calculateQueueCapacity(threadPool);
        notifyQueueThreadPoolManager.start(threadPool);
        // 启动扩展消息机制
        int extendThreadPool = notifyExtendQueueThreadPoolManager.getThreadPoolInitSize();
        // The extend pool's size comes from its manager, not from SysNotifyConfig; it goes through
        // the same ×3, minimum-100 rule.
        EXTEND_QUEUE_CAPACITY = calculateQueueCapacity(extendThreadPool);
        notifyExtendQueueThreadPoolManager.start(extendThreadPool);
        logger.info("消息队列任务调度启动成功");
        // Runs a round at once so that IDs already pending are picked up without waiting for a
        // cluster message.
        dispathTaskWithLock();
    }

    @Override
    public void stop() {
        // 停止线程池
        if (logger.isDebugEnabled()) {
            logger.debug("消息队列任务调度开始停止...");
        }
        // After shutdown, dispatch rounds see isStarted() as false and return without fetching.
        notifyQueueThreadPoolManager.shutdown();
        notifyExtendQueueThreadPoolManager.shutdown();
        logger.info("消息队列任务调度停止完成");
    }

    @Override
    public void receiveMessage(IMessage message) throws Exception {
        // The message content is ignored; any message only triggers a round, and the round is
        // skipped if another one holds the lock.
        dispathTaskWithLock();
    }

    /**
     * 分发锁
     */
    private final ReentrantLock dispatchLock = new ReentrantLock();

    /**
     * 加锁分发任务，不允许并发执行，未获取到锁时跳过本次分发
     */
    public void dispathTaskWithLock() {
        // tryLock does not wait: a caller arriving while a round is in progress returns at once
        // and its trigger is lost.
        if (dispatchLock.tryLock()) {
            long startTime = System.currentTimeMillis();
            // Main and extend dispatch share one try, so an exception in dispatchTask skips
            // dispatchExtendTask for this round; the exception is logged, not rethrown.
            try {
                // 分发消息队列任务
                dispatchTask();
                // 分发消息队列扩展任务
                dispatchExtendTask();
            } catch (Exception e) {
                logger.error("消息任务分发失败！", e);
            } finally {
                dispatchLock.unlock();
            }
            // Timing is logged after unlock, so the reported duration covers only the time the
            // lock was held.
            if (logger.isDebugEnabled()) {
                logger.debug("本次消息任务分发消耗时间：" + (System.currentTimeMillis() - startTime) + "ms");
            }
        }
    }

    /**
     * 用于监视消息机制线程池
     */
    private final ThreadPoolMonitor threadPoolMonitor = new ThreadPoolMonitor();
    /**
     * Built with the extend manager declared above; extendLimitCondition and extendTaskQuery below
     * are chained from this monitor in turn.
     */
    private final NotifyExtendQueueThreadPoolMonitor extendThreadPoolMonitor = new NotifyExtendQueueThreadPoolMonitor(notifyExtendQueueThreadPoolManager);

    private class ThreadPoolMonitor {
        private ThreadPoolExecutor getThreadPoolExecutor() {
            return notifyQueueThreadPoolManager.getThreadPoolExecutor();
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

        public int getQueueSize() {
            return getThreadPoolExecutor().getQueue().size();
        }

        public int getActiveCount() {
            return getThreadPoolExecutor().getActiveCount();
        }

        private int getMaxSize() {
            // Total slots are the maximum thread count plus the queue capacity. Example: max 30
            // and capacity 100 gives 130.
            int maxSize = getMaximumPoolSize();
            // An unbounded pool is reported as unbounded, and no addition is done.
            if (maxSize == Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
            return maxSize + QUEUE_CAPACITY;
        }

        private int getNowSize() {
            // Counts busy threads plus queued tasks; idle threads are not counted.
            return getActiveCount() + getQueueSize();
        }

        /**
         * 获取当前可接受的任务数
         * 如果返回值不大于0，表示当前已达到最大上限，不能接收新消息任务
         */
        public int getNowCanAcceptSize() {
            // Example: max size 130, 30 active and 40 queued gives 130 - 70 = 60 slots free; zero
            // or less means the pool is full.
            int maxSize = getMaxSize();
            if (maxSize == Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
            return maxSize - getNowSize();
        }

        public void monitor() {
            try {
                // When the queue is at capacity, the running IDs are dumped as well. These
                // messages go to debug level without an isDebugEnabled guard.
                if (getQueueSize() >= QUEUE_CAPACITY) {
                    logger.debug("请管理员注意：消息队列线程，当前等待任务数已超过可用线程最大设定值！(" + this + ")");
                    // limitCondition is an outer field declared after this class; it is read only
                    // when monitor() runs, so it is already initialized by then.
                    logger.debug(limitCondition.toString());
                } else if (getMaximumPoolSize() <= getActiveCount()) {
                    logger.debug("请管理员注意：消息队列线程，当前活跃线程数已达到最大设定值！(" + this + ")");
                } else if (logger.isDebugEnabled()) {
                    logger.debug(this.toString());
                }
            } catch (Exception e) {
                logger.error("监视消息队列线程池发生错误", e);
            }
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            // Executor statistics are read only while the pool is started; otherwise a fixed
            // message is returned.
            if (notifyQueueThreadPoolManager.isStarted()) {
                sb.append("当前消息队列执行线程数为：'" + getActiveCount() + "';");
                sb.append("核心线程数为：'" + getCorePoolSize() + "';");
                sb.append("最大线程数为：'" + getMaximumPoolSize() + "';");
                sb.append("当前线程数为：'" + getPoolSize() + "';");
                sb.append("当前任务等待队列数为：'" + getQueueSize() + "';");
                sb.append("历史最大线程数为：'" + getLargestPoolSize() + "';");
            } else {
                sb.append("该服务器消息队列线程池没有启动");
            }
            return sb.toString();
        }
    }

    private final LimitCondition limitCondition = new LimitCondition();
    private final NotifyExtendQueueLimitCondition extendLimitCondition = new NotifyExtendQueueLimitCondition(extendThreadPoolMonitor);

    /**
     * 管理当前运行的任务ID，确保每个消息任务同时只有一个线程在运行
     */
    private class LimitCondition {
        /**
         * A concurrent collection, because dispatch adds IDs on the dispatching thread while
         * worker threads remove them when tasks end.
         */
        private final Collection<String> runningIds = new ConcurrentLinkedQueue<>();

        public boolean canExecute(String rootId) {
            // contains scans the whole collection, so the cost grows with the number of running
            // tasks.
            return !runningIds.contains(rootId);
        }

        public void addExecuting(String id) {
            runningIds.add(id);
        }

        public void removeExecuted(String id) {
            // Removes one occurrence; the duplicate check at registration keeps one entry per ID.
            runningIds.remove(id);
        }

        /**
         * 队列是否已经空闲
         */
        public boolean isIdle() {
            return runningIds.isEmpty();
        }

        /**
         * 当前最多可支持接收的任务数
         */
        public int getNowCanAcceptSize() {
            try {
                // Used by dispatchTask to size a round; the 0 returned on error makes that round
                // stop without fetching.
                return threadPoolMonitor.getNowCanAcceptSize();
            } catch (Exception e) {
                logger.error("获取当前可接受的消息队列任务数出现异常：", e);
            }
            return 0;
        }

        /**
         * 最大可支持接收的任务数
         */
        public int getMaxCanAcceptSize() {
            try {
                return threadPoolMonitor.getMaxSize();
            } catch (Exception e) {
                logger.error("获取最大可接受的消息队列任务数出现异常：", e);
            }
            // A 0 here turns into the minimum page size of 15 in TaskQuery.pageSize.
            return 0;
        }

        public int getSize() {
            return runningIds.size();
        }

        public void clear() {
            runningIds.clear();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("当前执行消息队列Ids:");
            Iterator<String> iter = runningIds.iterator();
            while (iter.hasNext()) {
                String id = iter.next();
                sb.append(id);
                sb.append(", ");
            }
            return sb.toString();
        }
    }

    private final TaskQuery taskQuery = new TaskQuery();
    private final NotifyExtendQueueTaskQuery extendTaskQuery = new NotifyExtendQueueTaskQuery(extendLimitCondition);

    /**
     * 任务数据拉取
     */
    private class TaskQuery {
        /**
         * Ignores its argument and derives the page size from the maximum capacity instead.
         * Example: max size 130 gives 130, Integer.MAX_VALUE gives 500, and 0 gives 15.
         */
        private int pageSize(int size) {
            // 按最大可接收任务数取分页大小，限定在15到500之间
            int i = limitCondition.getMaxCanAcceptSize();
            if (i < 15) {
                return 15;
            } else if (i > 500) {
                return 500;
            }
            return i;
        }

        /**
         * 拉取消息任务
         */
        public List<String> find(int pageNo, int pageSize) {
            return notifyQueueExecuteService.getNotifyIds(pageNo, pageSize);
        }

        /**
         * 过滤消息任务
         * 一次拉取的消息任务，可能已经存在于执行队列中，因此这一类的消息任务，应该过滤
         */
        public List<String> filter(List<String> list) {
            // 同一时间内，禁止多个线程执行相同的通知
            if (list != null) {
                // Builds a new list and leaves the caller's list as it was; a null input is
                // returned as is.
                List<String> tmp = new ArrayList<>();
                Iterator<String> iter = list.iterator();
                while (iter.hasNext()) {
                    String id = iter.next();
                    // IDs that are queued or running in this pool are dropped, so one notification
                    // never runs on two threads at the same time.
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
     * 集群环境拉取消息队列任务
     */
    private void dispatchTask() {
        // 该服务器未启动，不拉取
        if (!notifyQueueThreadPoolManager.isStarted()) {
            return;
        }
        // 拉取多少取决于当前线程内耗用状态，有空间就拉
        int acceptSize = limitCondition.getNowCanAcceptSize();
        // A full pool, or an error while measuring it, ends the round before any query to the
        // service.
        if (acceptSize <= 0) {
            // 没有空间可以接收，不拉取
            return;
        }
        // 先管理一下线程池
        threadPoolMonitor.monitor();
        // 拉取（限定数量根据最大值分，避免大数量时来回拉取数据）
        int pageSize = taskQuery.pageSize(acceptSize);
        // Paging continues while each page comes back full; a short page marks the last one.
        boolean hasMore = true;
        int count = 0;
        List<String> pageList = null;
        // count adds up the submissions across all pages of this round, and each is measured
        // against the acceptSize that was read most recently.
        for (int pageNo = 1; hasMore; pageNo++) {
            pageList = taskQuery.find(pageNo, pageSize);
            // Example: pageSize 130 and 130 IDs returned means another page is fetched; 90 IDs
            // means this is the last page.
            hasMore = pageList.size() == pageSize;
            if (logger.isDebugEnabled()) {
                logger.debug("正在执行消息队列分发任务，第" + pageNo + "次抓取 " + pageList.size() + " 个任务需要处理。"
                        + "线程等待队列可容纳任务数为：" + limitCondition.getNowCanAcceptSize());
                logger.debug("消息队列数据任务剩余总数：" + notifyQueueExecuteService.getCount(false));
            }
            if (pageList.isEmpty()) {
                logger.debug("当前分发的消息队列任务全部处理完成");
                return;
            }
            // After filtering, a page may be empty even though the service returned IDs; the loop
            // then moves to the next page.
            pageList = taskQuery.filter(pageList);
            if (!pageList.isEmpty()) {
                logger.debug("准备分发消息队列任务数为：" + pageList.size());
                // 因为队列数可能和分页大小不一致，队列不一定够用，因此需要每次都确认一次Size
                acceptSize = limitCondition.getNowCanAcceptSize();
                for (String id : pageList) {
                    // Example: acceptSize 60 and a filtered page of 120 IDs means 60 are
                    // submitted, then the round ends.
                    if (count >= acceptSize) {
                        logger.debug("本次分配消息队列任务数为：" + count);
                        return;
                    }
                    // Checked again because the TaskRunnable constructor registers each ID; an ID
                    // repeated within the same page is therefore submitted only once.
                    if (limitCondition.canExecute(id)) {
                        // The pool may have been shut down by stop() during this round.
                        if (!notifyQueueThreadPoolManager.isStarted()) {
                            return;
                        }
                        try {
                            // The ID is registered when the TaskRunnable is constructed, before
                            // submit is called, so a rejection must undo that registration.
                            notifyQueueThreadPoolManager.submit(new TaskRunnable(id));
                            count++;
                        } catch (RejectedExecutionException e) {
                            // 没有更多容量可以接收了，释放任务。
                            limitCondition.removeExecuted(id);
                            // Without the removal above, the rejected ID would stay marked as
                            // running and every later round would skip it.
                            logger.debug("消息机制线程池暂时不接受消息任务，可能已经停止服务或者等待队列已满");
                            threadPoolMonitor.monitor();
                            return;
                        }
                    }
                }
            } else {
                logger.debug("获取的消息队列任务已经都在队列中，继续获取");
            }
        }
    }


    /**
     * 集群环境拉取消息扩展队列任务
     */
    private void dispatchExtendTask() {
        // 该服务器未启动，不拉取
        if (!notifyExtendQueueThreadPoolManager.isStarted()) {
            return;
        }
        // 拉取多少取决于当前线程内耗用状态，有空间就拉
        int acceptSize = extendLimitCondition.getNowCanAcceptSize(EXTEND_QUEUE_CAPACITY);
        // Same early exit as the main path, but the extend classes take EXTEND_QUEUE_CAPACITY as
        // an argument instead of reading a field.
        if (acceptSize <= 0) {
            // 没有空间可以接收，不拉取
            return;
        }
        // 先管理一下线程池
        extendThreadPoolMonitor.monitor(extendLimitCondition, EXTEND_QUEUE_CAPACITY);
        // 拉取（限定数量根据最大值分，避免大数量时来回拉取数据）
        int pageSize = extendTaskQuery.pageSize(EXTEND_QUEUE_CAPACITY);
        boolean hasMore = true;
        int count = 0;
        List<String> pageList = null;
        for (int pageNo = 1; hasMore; pageNo++) {
            // Fetches from the service's extend source directly, not through extendTaskQuery.find.
            pageList = notifyQueueExecuteService.getNotifyExtendIds(pageNo, pageSize);
            hasMore = pageList.size() == pageSize;
            if (logger.isDebugEnabled()) {
                logger.debug("正在执行消息扩展队列分发任务，第" + pageNo + "次抓取 " + pageList.size() + " 个任务需要处理。"
                        + "线程等待队列可容纳任务数为：" + extendLimitCondition.getNowCanAcceptSize(EXTEND_QUEUE_CAPACITY));
                logger.debug("消息扩展队列数据任务剩余总数：" + notifyQueueExecuteService.getCount(true));
            }
            if (pageList.isEmpty()) {
                logger.debug("当前分发的消息扩展队列任务全部处理完成");
                return;
            }
            pageList = extendTaskQuery.filter(pageList);
            if (!pageList.isEmpty()) {
                logger.debug("准备分发消息扩展队列任务数为：" + pageList.size());
                // 因为队列数可能和分页大小不一致，队列不一定够用，因此需要每次都确认一次Size
                acceptSize = extendLimitCondition.getNowCanAcceptSize(EXTEND_QUEUE_CAPACITY);
                for (String id : pageList) {
                    if (count >= acceptSize) {
                        logger.debug("本次分配消息扩展队列任务数为：" + count);
                        return;
                    }
                    // Rechecked right before submission, for the same reason as in the main path.
                    if (extendLimitCondition.canExecute(id)) {
                        if (!notifyExtendQueueThreadPoolManager.isStarted()) {
                            return;
                        }
                        try {
                            // The extend task receives the limit condition, the service and the
                            // manager as explicit arguments, rather than reaching them through an
                            // outer instance.
                            notifyExtendQueueThreadPoolManager.submit(
                                    new NotifyExtendQueueTaskRunnable(id,
                                            extendLimitCondition, notifyQueueExecuteService, notifyExtendQueueThreadPoolManager));
                            count++;
                        } catch (RejectedExecutionException e) {
                            // 没有更多容量可以接收了，释放任务。
                            extendLimitCondition.removeExecuted(id);
                            logger.debug("消息机制扩展队列线程池暂时不接受消息任务，可能已经停止服务或者等待队列已满");
                            extendThreadPoolMonitor.monitor(extendLimitCondition, EXTEND_QUEUE_CAPACITY);
                            return;
                        }
                    }
                }
            } else {
                logger.debug("获取的消息扩展队列任务已经都在队列中，继续获取");
            }
        }
    }

    /**
     * 消息执行任务
     */
    private class TaskRunnable implements Runnable {

        private final String id;

        /**
         * Registering the ID in the constructor marks it as running while it is still queued, so
         * later rounds skip IDs that are waiting and not only those executing.
         */
        public TaskRunnable(String id) {
            this.id = id;
            limitCondition.addExecuting(id);
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            // Throwable is caught so that an error in one notification is logged with its ID and
            // elapsed time and never reaches the pool thread.
            try {
                notifyQueueExecuteService.doNotify(id);
                if (logger.isDebugEnabled()) {
                    long time = System.currentTimeMillis() - start;
                    logger.debug("消息队列任务处理完成，任务ID为：'" + id + "'，消耗:'" + time + "'毫秒");
                }
            } catch (Throwable e) {
                long time = System.currentTimeMillis() - start;
                logger.error("处理消息队列任务发生错误，任务ID为：'" + id + "'，耗时:'" + time + "'毫秒", e);
            } finally {
                doFinally();
            }
        }

        private void doFinally() {
            // Runs in finally, so the ID is released whether doNotify succeeds or fails.
            limitCondition.removeExecuted(id);
            // active() is called only while the pool is started, so tasks that finish after
            // shutdown do not call it.
            if (notifyQueueThreadPoolManager.isStarted()) {
                logger.debug("自动分配消息队列其它任务");
                notifyQueueExecuteService.active();
            }
        }
    }

    @Override
    public void destroy() throws Exception {
        // 停止消息机制
        try {
            // Both shutdowns share one try, so if the first throws, the extend pool is not shut
            // down here.
            notifyQueueThreadPoolManager.shutdown();
            notifyExtendQueueThreadPoolManager.shutdown();
        } catch (Exception e) {
            logger.error("消息队列线程池停止失败：", e);
        }
        // Runs even when shutdown failed, and empties both running-ID registries.
        try {
            limitCondition.clear();
            extendLimitCondition.clear();
        } catch (Exception e) {
            logger.error("清空当前运行消息队列任务ID出错：", e);
        }
    }

}
