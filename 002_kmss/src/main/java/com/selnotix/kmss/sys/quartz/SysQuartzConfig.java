/*
 * Scheduler tuning constants: intervals in milliseconds, the task thread-pool and queue sizes, and
 * the dispatcher bean name. It extends the run-type constants, so both sets are reachable through
 * this interface.
 */
package com.selnotix.kmss.sys.quartz;

public interface SysQuartzConfig extends SysQuartzConstant {

	/**
	 * 执行最小间隔,2小时
	 */
	public static final long EXECUTE_MIN_INTERVAL = 2 * 60 * 60 * 1000L;

	/**
	 * 调度器Bean名称 sysQuartzDispatcher 在项目中引用此Bean
	 */
	public static final String DISPATCHER_NAME = "sysQuartzDispatcher";

	/**
	 * 任务线程池大小 10
	 */
	public static final int THREAD_POOL_SIZE = 10;

	public static final int THREAD_POOL_MAX_QUEUE_SIZE = 300;

	/**
	 * 任务执行范围 15s
	 */
	public static final long JOB_EXCUTE_SCOPE = 15 * 1000L;

	/**
	 * 任务漏执间隔时间 1分钟
	 */
	public static final long JOB_MISS_TIME = 1 * 60 * 1000L;

}
