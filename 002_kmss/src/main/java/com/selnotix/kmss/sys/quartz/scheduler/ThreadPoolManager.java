/*
 * Process-wide singleton that owns the scheduled thread pool running the jobs. start creates the
 * pool once, sized from config or 10. submit and schedule wrap each task in ProxyTask, which
 * claims the id of an Identifiable task in runningIds so the same job cannot run twice at once,
 * and frees the id when the run ends. shutdown stops the pool, clears the ids and drops the
 * singleton, so the next getInstance builds a fresh manager that must be started again.
 */
package com.selnotix.kmss.sys.quartz.scheduler;

import com.selnotix.kmss.sys.quartz.SysQuartzConfig;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadPoolManager implements SysQuartzConfig {
	private final Logger logger = LoggerFactory.getLogger(ThreadPoolManager.class);
	
	/**
	 * Holds the ids of identifiable tasks that are queued or running; an entry exists from
	 * ProxyTask creation until its run finishes.
	 */
	private final ConcurrentHashMap<String, Boolean> runningIds
		= new ConcurrentHashMap<String, Boolean>();

	private static ThreadPoolManager instance = null;
	// 缓存的线程池
	private volatile ScheduledThreadPoolExecutor executorService;
	// 线程池的大小
	private Integer threadPoolSize = null;

	private ISysQuartzJobService sysQuartzJobService;

	public Integer getThreadPoolSize() {
		// The size is read lazily from config; a failed read is logged and, like a missing value
		// or one below 1, gives 10.
		if(threadPoolSize==null) {
			try {
				threadPoolSize = new com.selnotix.kmss.sys.quartz.model.SysQuartzConfig().getThreadPoolQueueSize();
			} catch(Exception e) {
				logger.warn("", e);
			}
			if(threadPoolSize==null || threadPoolSize<1) {
				threadPoolSize = 10;
			}
		}
		return threadPoolSize;
	}
	
	public void setThreadPoolSize(Integer threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
		getThreadPoolExecutor().setCorePoolSize(threadPoolSize);
	}
	
	ScheduledThreadPoolExecutor getThreadPoolExecutor() {
		return executorService;
	}

	private ThreadPoolManager() {
		
	}

	
	public static ThreadPoolManager getInstance() {
		if (instance == null)
			createInstance();
		return instance;
	}
	
	private synchronized static void createInstance() {
		if (instance == null) { 
			instance = new ThreadPoolManager();
		}
	}
	
	public synchronized void start() {
		if (executorService != null)
			return;
		ThreadFactory factory = new NamedThreadFactory("ekp_quartz_thread");
		// The pool has a fixed core size from getThreadPoolSize, and its threads are named through
		// the factory.
		executorService = (ScheduledThreadPoolExecutor)Executors.newScheduledThreadPool(getThreadPoolSize(),factory);
	}

	public synchronized void shutdown() {
		if (executorService == null)
			return;
		executorService.shutdown();
		executorService = null;
		instance = null;
		runningIds.clear();
	}
	
	public void submit(Runnable task) {
		if (!isStarted()) { 
			throw new RuntimeException("the ThreadPool has not started or has been " +
					"shutdown!");
		}
		ProxyTask proxyTask = new ProxyTask(task);
		// If the id is already taken, the task is dropped with a warning instead of being queued.
		if(proxyTask.canRun) {
			executorService.submit(proxyTask);
		} else {
			logger.warn(buildWarnMessage(proxyTask.id));
		}
	}
	
	public void schedule(Runnable task, Date startTime) {
		if (!isStarted()) { 
			throw new RuntimeException("the ThreadPool has not started or has been " +
					"shutdown!");
		}
		ProxyTask proxyTask = new ProxyTask(task);
		if(proxyTask.canRun) {
			// A null start time runs the task at once; a past time gives a negative delay, which
			// the executor treats as run now.
			long initialDelay = (startTime == null ? 0 : (startTime.getTime() - System.currentTimeMillis()));
			executorService.schedule(proxyTask,initialDelay,TimeUnit.MILLISECONDS);
		} else {
			logger.warn(buildWarnMessage(proxyTask.id));
		}
	}
	
	public boolean isStarted() {
		if (executorService != null && !executorService.isShutdown()) {
			return true;
		}
		return false;
	}
	
	
	public boolean isQueueFull() {
		if(!isStarted()) {
			return true;
		}
		// The limit is the pool size plus 10 but at least 300, e.g. size 10 gives 300 and size 400
		// gives 410; a pool that is not started also counts as full.
		int _ThreadPoolSize = getThreadPoolSize()+10;
		if (executorService.getQueue().size() >= (_ThreadPoolSize>300?_ThreadPoolSize:300)) {
			return true;
		}
		return false;
	}
	
	public Enumeration<String> getRunningIds() {
		return runningIds.keys();
	}
	
	private class ProxyTask implements Runnable {
		private Runnable runnable = null;
		private String id = null;
		private boolean canRun = true;
		
		private ProxyTask(Runnable runnable) {
			this.runnable = runnable;
			if(runnable instanceof Identifiable) {
				this.id = ((Identifiable)runnable).id();
				if(StringUtil.isNotNull(this.id)) {
					// putIfAbsent returns null only for the first claimant, so only one ProxyTask
					// per id gets canRun; tasks with no id, or that are not Identifiable, always
					// run.
					this.canRun = runningIds.putIfAbsent(this.id,Boolean.TRUE)==null;
				}
			}
		}
		
		@Override
		public void run() {
			try {
				if(canRun) {
					logger.debug("定时任务[" + this.id + "]开始执行");
					this.runnable.run();
				} else {
					logger.warn(buildWarnMessage(this.id));
				}
			} catch (RuntimeException e) {
				logger.error("定时任务[" + this.id + "]执行异常", e);
				// Rethrowing after logging lets the executor's future record the failure.
				throw e;
			} finally {
				// 放在finally中，防止任务抛异常后未移除，导致该任务以后不能再执行
				if(canRun && StringUtil.isNotNull(this.id)) {
					runningIds.remove(this.id);
				}
			}
		}
	}
	
	/**
	 * @see ISysQuartzJobService
	 */
	public ISysQuartzJobService getSysQuartzJobService() {
		if(sysQuartzJobService == null) {
			sysQuartzJobService=(ISysQuartzJobService)SpringBeanUtil.getBean("sysQuartzJobService");
		}
		return sysQuartzJobService;
	}

	/**
	 * The job is looked up by the task id to add its subject to the warning; a failed lookup is
	 * logged and the message then shows only the id.
	 */
	public String buildWarnMessage(String id) {
		SysQuartzJob sysQuartzJob = null;
		try{
			sysQuartzJob=(SysQuartzJob)getSysQuartzJobService().findByPrimaryKey(id);
		}catch (Exception e){
			logger.error(e.toString());
		}
		StringBuffer str=new StringBuffer();
		str.append("定时任务[");
		str.append(id);
		if(sysQuartzJob != null) {
			str.append(":").append(ResourceUtil.getString(sysQuartzJob.getFdSubject()));
		}
		str.append("]并发执行（已经有一个相同的任务正在执行），本次禁止执行!");
		return str.toString();
	}
}
