/*
 * Optional monitor for the process thread pool, switched on only when the system property
 * lbpm_queue_schedule holds a period in seconds. When enabled, a single-thread scheduler writes
 * the pool size, active count and queue length to one CSV file at that period, and onTaskFinish
 * appends each task's cost and outcome to a second CSV. calculateThroughput runs a ramp: after
 * each delay it logs the throughput, raises the pool size by step until it reaches maxsize, and
 * then restores the original size. Each constructed instance publishes itself as INSTANCE.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorLogger {

	private final static Logger logger = LoggerFactory.getLogger(MonitorLogger.class);

	/**
	 * Set by the constructor, so the most recently built monitor wins; null until one is built.
	 */
	public static MonitorLogger INSTANCE = null;

	public MonitorLogger(ProcessThreadPoolManager lbpmThreadPoolManager) {
		this.lbpmThreadPoolManager = lbpmThreadPoolManager;
		// Field initializers run before the constructor body, so the scheduler and both PrintFiles
		// already exist when initScheduler uses them.
		this.enable = initScheduler();
		INSTANCE = this;
		logger.info("@@@@初始化事线程监控器: enable = " + enable);
	}

	private final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS";// 日志的时间格式

	private PrintFile scheduledLogger = new PrintFile("scheduledLogger.csv");
	private PrintFile taskLogger = new PrintFile("taskLogger.csv");

	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private final ProcessThreadPoolManager lbpmThreadPoolManager;

	private final Throughput throughput = new Throughput();

	/**
	 * 是否执行定时任务的标志
	 */
	private final boolean enable;

	public boolean isEnable() {
		return enable;
	}

	public void calculateThroughput(int delay, int maxsize, int step) {
		// Returns early when monitoring is off or a ramp is already running, so only one ramp runs
		// at a time.
		if (!enable || this.throughput.isStart)
			return;
		throughput.start();
		ThreadPoolSizeChanger changer = new ThreadPoolSizeChanger(delay, maxsize, step);
		changer.scheduler();
	}

	private class ThreadPoolMonitor implements Runnable {

		public void run() {
			// When the manager returns no running executor, no row is written, but the warning
			// check below still runs.
			ThreadPoolExecutor executor = lbpmThreadPoolManager.getRunningExecutor();
			if (enable && executor != null) {
				SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
				// Columns follow the header written in initScheduler.
				scheduledLogger.info(String.format("\"%s\",%s,%s,%s", format.format(new Date()),
						executor.getMaximumPoolSize(), executor.getActiveCount(), executor.getQueue().size()));
			}
			if (enable && !lbpmThreadPoolManager.isStarted()) {
				logger.warn("监控器启动，但本机执行线程无效！");
			}
		}
	}

	private class ThreadPoolSizeChanger implements Runnable {

		private final int delay;

		private final int maxsize;

		private final int step;

		/**
		 * Pool size seen on the first run of a ramp; it is restored when the ramp ends.
		 */
		private int inisize;
		private boolean isStart = false;

		public ThreadPoolSizeChanger(int delay, int maxsize, int step) {
			this.delay = delay;
			this.maxsize = maxsize;
			this.step = step;
		}

		private void print() {
			scheduledLogger.info("\"" + MonitorLogger.this.throughput.toString() + "\"");
		}

		public void run() {
			ThreadPoolExecutor executor = lbpmThreadPoolManager.getRunningExecutor();
			if (enable && executor != null) {
				print();
				// isStart is cleared when the ramp completes, so a later ramp records its own
				// starting size.
				if (!isStart) {
					isStart = true;
					this.inisize = executor.getMaximumPoolSize();
				}
				int mx = executor.getMaximumPoolSize();
				if (mx >= this.maxsize) {
					MonitorLogger.this.throughput.end();
					isStart = false;
					executor.setCorePoolSize(this.inisize);
					executor.setMaximumPoolSize(this.inisize);
					return;
				}
				// Example: start 10, step 4, maxsize 20 gives 14, then 18, then 20 (clamped); the
				// next run sees 20 >= 20, ends the ramp and restores 10.
				mx += step;
				if (mx > this.maxsize) {
					mx = maxsize;
				}
				// Raising the maximum before the core, and lowering the core before the maximum
				// above, keeps core at or below maximum, which ThreadPoolExecutor checks in these
				// setters.
				executor.setMaximumPoolSize(mx);
				executor.setCorePoolSize(mx);
				// The task schedules itself once more, then resets the counter so the next print
				// covers only the new pool size.
				scheduler();
				MonitorLogger.this.throughput.reset();
			}
			if (enable && !lbpmThreadPoolManager.isStarted()) {
				logger.warn("监控器启动，但本机执行线程无效！");
			}
		}

		public void scheduler() {
			scheduler.schedule(this, this.delay, TimeUnit.SECONDS);
		}
	}

	private class Throughput {

		long start = System.currentTimeMillis();

		/**
		 * Volatile because the changer thread sets it while task threads read it in done.
		 */
		volatile boolean isStart = false;

		AtomicLong count = new AtomicLong(0);

		void start() {
			this.isStart = true;
			this.reset();
		}

		void end() {
			this.isStart = false;
			this.reset();
		}

		void done() {
			if (this.isStart) {
				count.getAndIncrement();
			}
		}

		void reset() {
			if (this.isStart) {
				this.count.set(0);
				this.start = System.currentTimeMillis();
			}
		}

		public String toString() {
			long c = this.count.get();
			long s = this.start;
			long n = System.currentTimeMillis();
			double throughput = 0;
			// ((n - s) / 1000) 这里默认为大于1S
			if (c > 0)
				throughput = ((double) c) / (((n - s) / 1000));
			return String.format("<Throughput %s's : count %s>", throughput, c);
		}
	}

	/**
	 * 初始化定时任务
	 */
	private boolean initScheduler() {
		try {
			// A missing or empty property leaves monitoring off; a non-numeric value throws
			// NumberFormatException, which is caught below and also leaves it off.
			String config = System.getProperty("lbpm_queue_schedule");
			if (config == null || config.length() == 0) {
				return false;
			}
			// Optional folder for both CSV files; without it, relative names resolve against the
			// working directory.
			String fold = System.getProperty("lbpm_queue_schedule_fold");
			long period = Integer.parseInt(config);
			// First sample after 3 seconds, then one every period seconds.
			this.scheduler.scheduleAtFixedRate(new ThreadPoolMonitor(), 3, period, TimeUnit.SECONDS);
			this.scheduledLogger.init(fold);
			this.taskLogger.init(fold);
			this.scheduledLogger.info("time,MaximumPoolSize,ActiveCount,QueueSize");
			this.taskLogger.info("time,taskId,rootProcessId,\"cost ms\",success");
			return true;
		} catch (Exception e) {
			logger.error("启动流程线程监控器出错：", e);
		}
		return false;
	}

	/**
	 * 获取线程池
	 */
	private ThreadPoolExecutor getThreadPoolExecutor() {
		return this.lbpmThreadPoolManager.getThreadPoolExecutor();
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

	public void onTaskFinish(String taskid, String processid, long cost, Throwable ex) {
		if (!this.enable)
			return;
		// Counted toward throughput only while a ramp is running.
		this.throughput.done();
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		// The success column is true when no throwable was passed.
		taskLogger.info(String.format("\"%s\",%s,%s,%s,%s", format.format(new Date()), taskid, processid, cost,
				(ex == null)));
	}

	public void shutdown() {
		// shutdownNow also drops any pending monitor or ramp runs before the files are closed.
		scheduler.shutdownNow();
		scheduledLogger.close();
		taskLogger.close();
	}

	class PrintFile {
		final String name;
		FileOutputStream out = null;
		Lock lock = null;

		/**
		 * Creates the folder and file as needed; FileOutputStream without append then truncates an
		 * existing file, so each start begins a fresh log.
		 */
		void init(String fold) throws IOException {
			File file = null;
			if (fold != null && fold.length() > 0) {
				File parent = new File(fold);
				if (!parent.exists())
					parent.mkdirs();
				file = new File(parent, this.name);
			} else {
				file = new File(this.name);
			}
			if (!file.exists())
				file.createNewFile();

			this.out = new FileOutputStream(file);
			this.lock = new ReentrantLock();
		}

		PrintFile(String name) {
			this.name = name;
		}

		void info(String info) {
			// The lock stops rows from the scheduler thread and from task threads from
			// interleaving; write errors are printed and swallowed.
			Lock _lock = this.lock;
			try {
				_lock.lock();
				IOUtils.write(info + IOUtils.LINE_SEPARATOR, this.out);
				this.out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				_lock.unlock();
			}
		}

		void close() {
			IOUtils.closeQuietly(this.out);
		}
	}

}
