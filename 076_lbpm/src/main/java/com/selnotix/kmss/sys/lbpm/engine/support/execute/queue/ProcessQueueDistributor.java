/*
 * Runs this server's share of queued process tasks. doProcess first drains the worker's own
 * partition, then the "default" partition, then the partitions of failed servers, and finally its
 * own partition again. Each pass reads up to 100 of the earliest queue entries in a new read-only
 * transaction. It hands each entry to the thread pool as a TaskRunnable unless that entry's root
 * process is already in runningTasks, so at most one task per root process runs here at once. The
 * loops keep going while entries are submitted or tasks are still running, and they wait on
 * semaphoreForCheck, which each finished task releases.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.FlowDriver;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.WorkerRunMessage;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.server.FlowWorker;
import com.selnotix.kmss.sys.attachment.util.ConsistentHash;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.CollectionUtils;

public class ProcessQueueDistributor implements FlowDriver, InitializingBean, DisposableBean {
	
	private static final Logger logger = LoggerFactory.getLogger(ProcessQueueDistributor.class);
	
	/**
	 * Pool that receives every TaskRunnable; start(size) sizes it and stop shuts it down.
	 */
	private final ProcessThreadPoolManager threadPool = ProcessThreadPoolManager.getInstance();
	
	/* 检测是否还有遗留任务的信号量 */
	private final Semaphore semaphoreForCheck = new Semaphore(1, true);
	
	/* 当前正在执行的任务 */
	private final Collection<QueueHolder> runningTasks = new ConcurrentLinkedQueue<QueueHolder>();
	
	/**
	 * These four collaborators are injected through the setters below and must be set before
	 * doProcess or start runs.
	 */
	private IProcessQueueService queueService;
	private IProcessErrorQueueService errorQueueService;
	private PlatformTransactionManager transactionManager;
	private ProcessQueueLock flowQueueLock;
	/**
	 * Receives the duration and any error of each finished task through onTaskFinish, and is shut
	 * down in stop.
	 */
	private final MonitorLogger monitorLogger = new MonitorLogger(threadPool);
	
	/**
	 * Each step blocks until its loop ends, so this returns only after the last pass over the own
	 * partition submits nothing and runningTasks is empty.
	 */
	@Override
	public void doProcess(FlowWorker worker) throws Exception {
		// 任务调度顺序为：第一步，继续处理当前负载的任务
		doCurrentTasks(worker);
		
		// 第二步，处理默认分区任务
		doDefaultTasks(worker);
		
		// 第三步，处理背负宕机服务器任务
		doTransferTasks(worker);

		// 最后，再次处理当前负载的任务
		doCurrentTasks(worker);

	}
	
	private void doDefaultTasks(FlowWorker worker) {
		/* 在无任务时，不需要进一步处理 */
		if (queueService.getCount("default") <= 0) {
			return;
		}
		
		// 只要有任务被分发或者还有正在执行的任务，则重复处理
		while (distributeDefaultTasks("default", worker) > 0 || checkRemainTask()) {
			logger.debug("正在处理默认负载的流程任务");
		}
	}
	
	/**
	 * Default-partition entries are split across workers: only holders whose root process the
	 * selector maps to this worker are submitted, and the rest are left for other workers.
	 */
	private long distributeDefaultTasks(final String distributeId, final FlowWorker worker) {
		return (Long) doWithReadOnlyTransaction(new TransactionCallback() {
			@Override
			public Object doInTransaction(TransactionStatus status) {
				// 获取队列任务（先获取此时段最先创建的队列，批量获取主要用于任务过滤使用）
				List<QueueHolder> holders = queueService.getEarliestTasks(100, distributeId);
				
				List<QueueHolder> transferHolders = findTransferHolders(worker, holders);
				if (CollectionUtils.isEmpty(transferHolders)) {
					if (logger.isInfoEnabled()) {
						logger.info(new StringBuilder().append("负载（").append(worker.getDistributeId()).append("）的工作服务器").append("没有需要承担宕机服务器的负载。").toString());
					}
					return 0L;
				}
				
				return distributeTasks(transferHolders);
			}
		});
	}
	
	private void doTransferTasks(FlowWorker worker) {
		// Distribute ids that the worker reports as belonging to failed servers. Their entries are
		// taken over only where the selector maps the root to this worker.
		List<String> ids = worker.getMissingIds();
		
		if (CollectionUtils.isEmpty(ids)) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder().append("负载（").append(worker.getDistributeId()).append("）的工作服务器").append("无负载其他宕机服务器的任务").toString());
			}
			return;
		}
		
		if (logger.isInfoEnabled()) {
			logger.info(new StringBuilder().append("需处理的宕机工作服务器负载集合：").append(ids).toString());
		}
		
		// 从队列中查询ids对应的根流程实例
		List<String> rootProcessIds = queueService.getRootProcessIds(ids);
		
		if (CollectionUtils.isEmpty(rootProcessIds)) {
			// 队列及错误队列中均无对应的负载集合数据，则重置转移信息
			if (!errorQueueService.haveQueueData(ids)) {
				worker.resetTransferInfo();
				
				if (logger.isInfoEnabled()) {
					logger.info(new StringBuilder().append("负载（").append(worker.getDistributeId()).append("）的工作服务器").append("查找宕机服务器的负载集")
							.append(ids).append("时无相关队列数据，故不需处理其他宕机服务的任务")
							.toString());
				}
			}
			return;
		}
		
		if (logger.isInfoEnabled()) {
			logger.info(new StringBuilder().append("负载（").append(worker.getDistributeId()).append("）的工作服务器").append("承担宕机服务器负载的相关根流程实例集合：")
					.append(rootProcessIds).toString());
		}
		
		while (distributeTransferTasks(ids, worker) > 0 || checkRemainTask()) {
			logger.debug("正在处理转移过来的流程任务");
		}
	}
	
	/**
	 * Maps each holder's root process id to a server id via the consistent-hash selector and keeps
	 * the holders mapped to this worker, in their original order. A null selector gives an empty
	 * list, so callers submit nothing.
	 */
	private List<QueueHolder> findTransferHolders(FlowWorker worker, List<QueueHolder> holders) {
		List<QueueHolder> results = new ArrayList<QueueHolder>();
		String currentId = worker.getDistributeId();
		ConsistentHash<String> selector = worker.getSelector();
		
		if (selector == null) {
			logger.error(new StringBuilder().append("当前工作服务器（负载：").append(currentId).append("）在处理宕机服务器相关的根流程实例").append("时无法正常获取负载均衡器，请联系管理员。")
					.toString());
			return results;
		}
		
		// 先选出队列中需要当前服务承担宕机服务负载任务
		for (QueueHolder holder : holders) {
			String transferServerId = selector.get(holder.getRootProcessId());
			
			if (currentId.equals(transferServerId)) {
				results.add(holder);
			}
		}
		
		return results;
	}
	
	/**
	 * Same as the default pass, but it reads the earliest entries across all the failed servers'
	 * ids in one query.
	 */
	private long distributeTransferTasks(final List<String> distributeIds, final FlowWorker worker) {
		return (Long) doWithReadOnlyTransaction(new TransactionCallback() {
			@Override
			public Object doInTransaction(TransactionStatus status) {
				List<QueueHolder> holders = queueService.getEarliestTasks(100, distributeIds);
				
				if (CollectionUtils.isEmpty(holders)) {
					return 0L;
				}
				
				List<QueueHolder> transferHolders = findTransferHolders(worker, holders);
				if (CollectionUtils.isEmpty(transferHolders)) {
					if (logger.isInfoEnabled()) {
						logger.info(new StringBuilder().append("负载（").append(worker.getDistributeId()).append("）的工作服务器").append("没有需要承担宕机服务器的负载。").toString());
					}
					return 0L;
				}
				
				return distributeTasks(transferHolders);
			}
		});
	}
	
	/**
	 * Unlike the other passes, this submits every fetched entry of the own partition with no
	 * selector filtering.
	 */
	private void doCurrentTasks(FlowWorker worker) throws Exception {
		while (distributeCurrentTasks(worker.getDistributeId()) > 0 || checkRemainTask()) {
			logger.debug("正在处理当前负载的流程任务");
		}
	}
	
	/**
	 * Returns false only when nothing is running. Otherwise it returns true whether the permit was
	 * acquired, timed out or was interrupted, so the caller re-queries.
	 */
	private boolean checkRemainTask() {
		if (runningTasks.isEmpty()) {
			return false;
		}
		
		// 使用信号量方式等待，最多等待3s后重新查找剩余任务
		try {
			semaphoreForCheck.tryAcquire(3000L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			logger.warn("由于等待执行流程驱动的线程超时，故强制重新查找流程队列是否有剩余任务。");
		}
		
		return true;
	}
	
	private long distributeCurrentTasks(final String distributeId) {
		return (Long) doWithReadOnlyTransaction(new TransactionCallback() {
			@Override
			public Object doInTransaction(TransactionStatus status) {
				List<QueueHolder> holders = queueService.getEarliestTasks(100, distributeId);
				return distributeTasks(holders);
			}
		});
	}
	
	/**
	 * Example: for holders A(root r1), B(root r1) and C(root r2) with nothing running, A is
	 * submitted and its constructor adds it to runningTasks, so B is skipped, C is submitted, and
	 * the result is 2. A rejection removes the holder that the constructor added and rethrows,
	 * which ends the transaction callback and the current doProcess.
	 */
	private long distributeTasks(final List<QueueHolder> holders) {
		long count = 0;
		long curTimetamp = 0;
		
		// 处理队列任务，分发处理流程引擎
		for (QueueHolder holder : holders) {
			if (containRootId(holder)) {
				continue;
			}
			
			try {
				threadPool.submit(new TaskRunnable(holder));
				count ++;
			} catch (RejectedExecutionException ex) {
				runningTasks.remove(holder);
				// 限制写日志频率，每10分钟最多打一条日志
				if (System.currentTimeMillis() - curTimetamp > 10 * 60 * 1000) {
					curTimetamp = System.currentTimeMillis();
					logger.error("线程池暂不接受任务，可能已经停止服务或者等待队列已满");
				}
				throw ex;
			}
		}
		
		return count;
	}
	
	/**
	 * Linear scan comparing root ids with equals, so each holder's root process id must be
	 * non-null.
	 */
	private boolean containRootId(QueueHolder current) {
		for (QueueHolder holder : runningTasks) {
			if (holder.getRootProcessId().equals(current.getRootProcessId())) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		start();
	}
	
	public void start() {
		if (logger.isDebugEnabled()) {
			logger.debug("流程队列任务调度开始启动...");
		}
		
		int size = getThreadPoolSize();
		threadPool.start(size);
		
		logger.info("流程队列任务调度启动成功");
	}
	
	/**
	 * Example: a null or empty setting gives 20, "50" gives 50, "1000" gives Integer.MAX_VALUE,
	 * "0" or "-5" gives 1, and "abc" makes parseInt throw, which is caught and gives 20.
	 */
	private int getThreadPoolSize() {
		int defaultSize = 20;
		int size = defaultSize;
		
		try {
			LbpmBaseInfo lbpmBaseInfo = new LbpmBaseInfo();
			String tempSize = lbpmBaseInfo.getThreadPoolSize();
			if (StringUtil.isNotNull(tempSize)) {
				size = Integer.parseInt(tempSize);
			}
			
			// 超过999时视为不限制线程数
			if(size > 999) {
				return Integer.MAX_VALUE;
			}
			
		} catch (Exception ex) {
			logger.error(new StringBuilder().append("流程线程数初始化出错，强制设置默认线程数为：'").append(defaultSize).toString(), ex);
			return defaultSize;
		}
		
		return size > 1 ? size : 1;
	}
	
	@Override
	public void destroy() throws Exception {
		stop();
	}
	
	/**
	 * Clearing runningTasks makes checkRemainTask return false, so any running dispatch loop can
	 * exit.
	 */
	public void stop() {
		if (logger.isDebugEnabled()) {
			logger.debug("流程队列任务调度开始停止...");
		}
		
		threadPool.shutdown();
		monitorLogger.shutdown();
		runningTasks.clear();
		
		logger.info("流程队列任务调度停止完成");
	}
	
	/**
	 * A queued task for one root process. Registering the holder in the constructor, before
	 * submit, makes containRootId see it immediately, even for later holders in the same batch.
	 */
	private class TaskRunnable implements Runnable {
		private final QueueHolder currentHolder;
		
		private TaskRunnable(final QueueHolder holder) {
			this.currentHolder = holder;
			runningTasks.add(currentHolder);
		}
		
		public void run() {
			long start = System.currentTimeMillis();
			LbpmQueue queue = null;
			try {
				// Re-reads the earliest entry for the root rather than using the holder's queue
				// id, because another run may have finished that entry since the batch query.
				queue = queueService.getEarliestTask(currentHolder.getRootProcessId());
				
				// 由于先查询再处理，为了防止队列任务已经处理，故任务消息检查一次是否存在，如果不存在，则认为处理成功，取消处理
				if (queue == null) {
					logger.warn(new StringBuilder().append("任务[").append(currentHolder.getQueueId())
							.append("]已经执行")
							.append("流程ID:").append(currentHolder.getRootProcessId()).toString());
					return;
				}
				
				// If the lock is not obtained, the task is skipped without error and the entry
				// stays in the queue for a later pass. The notification and the monitor record
				// below still happen.
				if (flowQueueLock.tryLock(queue)) {
					try {
						// 执行队列任务
						queueService.doTask(queue.getFdId());
					} finally {
						flowQueueLock.unlock(queue);
					}
				}
				
				// 线程池空闲时通知本服务器继续调度任务
				if(!ProcessThreadPoolManager.getInstance().isBusying()){
					String key = DispatcherCenter.getInstance().getLocalServerKey();
					MessageCenter.getInstance().sendToServer(new WorkerRunMessage(key), key);
				}
				
				long time = System.currentTimeMillis() - start;
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder().append("任务处理完成，任务ID为：'").append(queue.getFdId())//
							.append("'，消耗:'").append(time).append("'毫秒").append("流程ID:").append(queue.getFdProcessId())
							.toString());
				}
				monitorLogger.onTaskFinish(queue.getFdId(), queue.getFdProcessId(), time, null);
			} catch (Throwable ex) {
				long time = System.currentTimeMillis() - start;
				if (queue != null) {
					logger.error(new StringBuilder().append("处理任务发生错误，任务ID为：'").append(queue.getFdId()).append("'，流程ID为：'").append(queue.getFdProcessId())
							.append("'，耗时:'").append(time).append("'毫秒").toString(), ex);
					monitorLogger.onTaskFinish(queue.getFdId(), queue.getFdProcessId(), time, ex);
				} else {
					logger.error(new StringBuilder().append("处理任务发生错误，流程ID为：'").append(currentHolder.getRootProcessId()).append("'，耗时:'").append(time)
							.append("'毫秒").toString(), ex);
				}
			} finally {
				// 不管是否成功处理，均移除正在处理的任务
				runningTasks.remove(currentHolder);
				// 释放信号量
				semaphoreForCheck.release();
			}
		}
	}
	
	/**
	 * Builds a new template on each call. REQUIRES_NEW suspends any outer transaction. Callers
	 * cast the result to Long, so each callback must return a Long.
	 */
	private Object doWithReadOnlyTransaction(final TransactionCallback callback) {
		TransactionTemplate template = new TransactionTemplate(transactionManager);
		template.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		template.setReadOnly(true);
		return template.execute(callback);
	}
	
	/**
	 * Diagnostic text listing running holders as queueId:rootProcessId, the semaphore's available
	 * permits, and the executor's counters when one is running.
	 */
	public StringBuffer dump() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("当前正在执行的任务集：\n");
		if (runningTasks != null) {
			for (QueueHolder runningTask : runningTasks) {
				sb.append(runningTask.getQueueId()).append(":").append(runningTask.getRootProcessId());
				sb.append("\n");
			}
		}
		
		sb.append(new StringBuilder().append("检测是否有剩余任务阻塞标记：").append(semaphoreForCheck != null ? semaphoreForCheck.availablePermits() : 0).toString()).append("\n");
		
		ThreadPoolExecutor threadPoolExecutor = threadPool.getRunningExecutor();
		if (threadPoolExecutor != null) {
			sb.append("\n");
			sb.append(new StringBuilder().append("运行线程数为：").append(threadPoolExecutor.getActiveCount()).append("\n").toString());
			sb.append(new StringBuilder().append("核心线程数为：").append(threadPoolExecutor.getCorePoolSize()).append("\n").toString());
			sb.append(new StringBuilder().append("最大线程数为：").append(threadPoolExecutor.getMaximumPoolSize()).append("\n").toString());
			sb.append(new StringBuilder().append("工作线程数为：").append(threadPoolExecutor.getPoolSize()).append("\n").toString());
			sb.append(new StringBuilder().append("等待队列数为：").append(threadPoolExecutor.getQueue().size()).append("\n").toString());
			sb.append(new StringBuilder().append("历史最大线程数为：").append(threadPoolExecutor.getLargestPoolSize()).append("\n").toString());
		}
		
		return sb;
	}
	
	public void setQueueService(IProcessQueueService queueService) {
		this.queueService = queueService;
	}
	
	public void setErrorQueueService(IProcessErrorQueueService errorQueueService) {
		this.errorQueueService = errorQueueService;
	}

	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}
	
	public void setFlowQueueLock(ProcessQueueLock flowQueueLock) {
		this.flowQueueLock = flowQueueLock;
	}
}
