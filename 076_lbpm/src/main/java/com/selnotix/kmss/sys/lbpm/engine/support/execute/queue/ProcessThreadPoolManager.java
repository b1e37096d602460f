package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

import com.selnotix.kmss.util.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>线程池管理单例</p>
 */
public class ProcessThreadPoolManager {
	
	private final String THREAD_NAME = "ekp_lbpm_queue_thread";

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	private static final ProcessThreadPoolManager INSTANCE = new ProcessThreadPoolManager();
	private ExecutorService executorService;

	/**
	 * @return 线程池执行器
	 */
	ThreadPoolExecutor getThreadPoolExecutor(){
		// Both branches of start() build a ThreadPoolExecutor, so the cast holds. Returns null
		// before start and after shutdown.
		return (ThreadPoolExecutor) executorService;
	}

	/**
	 * @return the executor while the pool runs, else null; the field is read once, so a
	 *         concurrent shutdown cannot clear it between the check and the use
	 */
	ThreadPoolExecutor getRunningExecutor(){
		ThreadPoolExecutor executor = getThreadPoolExecutor();
		return executor != null && !executor.isShutdown() ? executor : null;
	}

	private ProcessThreadPoolManager() {

	}

	/**
	 * 线程池管理实例获取
	 * @return 线程池管理实例
	 */
	public static ProcessThreadPoolManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化构建线程池
	 * @param poolSize 线程池大小
	 */
	public synchronized void start(final int poolSize) {
		// A pool that is shut down but not yet terminated still blocks a restart here. isStarted()
		// already reports false in that window.
		if(this.executorService != null && !this.executorService.isTerminated()){
			if(logger.isDebugEnabled())
				logger.debug("线程池已经启动");
			return ;
		}else{
			if(logger.isDebugEnabled())
				logger.debug("线程池大小：" + poolSize);
			final NamedThreadFactory factory = 
					new NamedThreadFactory(this.THREAD_NAME);
			switch(poolSize){
			// Integer.MAX_VALUE selects an unbounded cached pool. Any other size gives a fixed
			// pool whose queue holds twice that many tasks: 5 gives 5 threads and 10 waiting
			// tasks. Further submits are rejected. A size of zero or less makes the constructor
			// throw.
			case Integer.MAX_VALUE:
				this.executorService = Executors.newCachedThreadPool((ThreadFactory) factory);
				break;
			default:
				this.executorService = new ThreadPoolExecutor(poolSize,
						poolSize, 0L, TimeUnit.MILLISECONDS,
						new LinkedBlockingQueue<Runnable>(poolSize * 2),
						(ThreadFactory) factory);
			}
		}
	}

	/**
	 * 终止线程池的运行
	 */
	public synchronized void shutdown(){
		if (this.executorService == null)
			return;
		this.shutdownAndAwaitTermination(this.executorService);
		// Cleared so that isStarted() turns false and the next start() builds a new pool.
		this.executorService = null;
	}
	
	/***
	 * 终止线程池，尝试核实资源的正常释放
	 * 
	 * 
	 * @param executorService
	 */
	private void shutdownAndAwaitTermination(ExecutorService executorService) {
		// Can block for up to 60 seconds, plus another 60 after interrupting running tasks, while
		// holding this object's lock.
		executorService.shutdown(); // Disable new tasks from being submitted
		try {
			// Wait a while for existing tasks to terminate
			if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
				executorService.shutdownNow(); // Cancel currently executing
												// tasks
				// Wait a while for tasks to respond to being cancelled
				if (!executorService.awaitTermination(60, TimeUnit.SECONDS))
					System.err.println("Pool did not terminate");
			}
		} catch (InterruptedException ie) {
			// (Re-)Cancel if current thread also interrupted
			executorService.shutdownNow();
			// Preserve interrupt status
			Thread.currentThread().interrupt();
		}
	}

	public Future<?> submit(final Runnable task) {
		final ExecutorService executor = getRunningExecutor();
		if (executor != null) {
			return executor.submit(task);
		}
		// Returns null when the pool is not running; the task is not queued.
		return null;
	}
	
	public boolean isStarted(){
		return getRunningExecutor() != null;
	}
	
	/**
	 * 判断线程池的等待队列是否有任务（繁忙）
	 * @return 是否繁忙
	 */	
	public boolean isBusying(){
		// False when the pool is not started or is shut down. For the cached pool the queue never
		// holds tasks, so this is always false.
		final ThreadPoolExecutor executor = getRunningExecutor();
		return executor != null && !executor.getQueue().isEmpty();
	}
}
