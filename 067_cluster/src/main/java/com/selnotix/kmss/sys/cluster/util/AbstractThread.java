/*
 * Base for daemon background threads that call doRun repeatedly until stopMe clears bRun. A
 * Throwable from doRun is swallowed and the loop goes on.
 */
package com.selnotix.kmss.sys.cluster.util;

/**
 * 后台线程基类
 * 
 */
public abstract class AbstractThread extends Thread {

	protected boolean bRun = false;

	public AbstractThread(String name) {
		super(name);
		this.setDaemon(true);
	}

	@Override
	public synchronized void start() {
		this.bRun = true;
		super.start();
	}

	@Override
	public void run() {
		while (bRun) {
			try {
				doRun();
			} catch (Throwable e) {

			}
		}
	}

	/**
	 * 运行方法，在stopMe调用前被循环执行，异常会被忽略
	 */
	public abstract void doRun() throws InterruptedException;

	/**
	 * 停止线程方法
	 */
	public void stopMe() {
		// The interrupt wakes a doRun blocked in sleep or wait, so the loop can see bRun false and
		// end.
		bRun = false;
		try {
			this.interrupt();
		} catch (Exception e) {

		}
	}

}
