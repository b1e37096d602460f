/*
 * Runs a single daemon thread, created and started when the class loads, that repeatedly looks up
 * the deadlock service bean and runs one retry step while its stop flag is clear. The flag is
 * volatile so a dispatcher on another thread can pause or resume it without restarting the thread.
 */
package com.selnotix.kmss.sys.lbpm.deadlock.service.spring;

import com.selnotix.kmss.sys.lbpm.deadlock.service.IProLbpmDeadlockService;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理错误重试的线程
 *
 */
public class ProLbpmDeadlockThread extends Thread {
	
	private static final Logger logger = LoggerFactory.getLogger(ProLbpmDeadlockThread.class);
	
	private static ProLbpmDeadlockThread t;

	private volatile boolean stopMe=false;

	public void stopMe(boolean stop){
		this.stopMe=stop;
	}

	public boolean getStopMe() {
		return this.stopMe;
	}
	
	static {
		t=new ProLbpmDeadlockThread();
	}
	
	public static ProLbpmDeadlockThread getInstance() {
		return t;
	}
	
	private ProLbpmDeadlockThread() {
		super("pro_lbpm_deadlock_thread");
		this.setDaemon(true);
		start();
	}
	
	@Override
	public synchronized void run() {
		while (true) {
			try {
				// While stopped the loop keeps running but does no work; errors from the service
				// or the bean lookup are logged and the loop carries on.
				if(!stopMe) {
					try {
						IProLbpmDeadlockService service = (IProLbpmDeadlockService)SpringBeanUtil.getBean("proLbpmDeadlockService");
						service.updateDeadlockQueue();
						if (logger.isDebugEnabled()) {
							logger.debug("正在处理死锁调度");
						}
					} catch (Exception e) {
						logger.error("流程死锁调度运行出错！", e);
					}
				}
			} catch (Throwable e) {
				logger.error("\"流程死锁调度线程运行出错(线程级)！", e);
			}
		}
	}
}
