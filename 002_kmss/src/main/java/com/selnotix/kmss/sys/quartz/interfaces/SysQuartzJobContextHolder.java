/*
 * Stores the current job context per thread in a static ThreadLocal; get returns null on a thread
 * where set was never called or remove has run.
 */
package com.selnotix.kmss.sys.quartz.interfaces;

/**
 * 以线程变量保存当前定时任务的上下文
 */
public class SysQuartzJobContextHolder {
	private static ThreadLocal<SysQuartzJobContext> context = new ThreadLocal<SysQuartzJobContext>();

	public static void set(SysQuartzJobContext jobContext) {
		context.set(jobContext);
	}

	public static void remove() {
		context.remove();
	}

	public static SysQuartzJobContext get() {
		return context.get();
	}

}
