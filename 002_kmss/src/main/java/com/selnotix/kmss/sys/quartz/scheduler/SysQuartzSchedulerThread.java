/*
 * Background thread that runs due jobs through the sysQuartzJobExecutor bean and sleeps until the
 * next run time. A lock and a condition guard nextTime and toStop: run waits while nextTime is in
 * the future, setNextTime may only pull it earlier and wakes the wait, and stopMe ends the loop at
 * its next check. After each round the executor supplies the next time, and on failure the thread
 * retries 15 minutes later.
 */
package com.selnotix.kmss.sys.quartz.scheduler;

import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysQuartzSchedulerThread extends Thread {
	
	private final static Logger logger = LoggerFactory.getLogger(SysQuartzSchedulerThread.class);
	
	public SysQuartzSchedulerThread(String name, boolean defaultNode) {
		super(name);
		sysQuartzJobExecutor=(ISysQuartzJobExecutor)SpringBeanUtil.getBean("sysQuartzJobExecutor");
		this.defaultNode = defaultNode;
	}

	
	private ISysQuartzJobExecutor sysQuartzJobExecutor;
	
	private boolean defaultNode; //是否是默认节点执行任务
	private ReentrantLock lock = new ReentrantLock();
	private Condition waitCondition = lock.newCondition();
	
    /**
     * Starting at 0 makes the first loop pass run jobs at once.
     */
    private long nextTime = 0L;
    private boolean toStop = false;
    
    public void setNextTime(long nextTime) {
    	lock.lock();
    	try {
    		// Only an earlier time is accepted; a later one is ignored, so an earlier pending run
    		// is not postponed.
    		if(nextTime < this.nextTime) {
    			this.nextTime = nextTime;
    			waitCondition.signalAll();
    		}
    	} finally {
    		lock.unlock();
    	}
    }
    public void stopMe() {
    	lock.lock();
    	try {
    		toStop = true;
    		waitCondition.signalAll();
    	} finally {
    		lock.unlock();
    	}
    }
    public long getNextTime() {
    	return nextTime;
    }
	
	public void run() {
		while(true) {
			lock.lock();
    		try{
    			if(toStop) {
    				break;
    			}
        		long t = nextTime - System.currentTimeMillis();
        		if(t>0) {
        			// After a signal or a timeout the loop re-checks toStop and recomputes the
        			// wait, since setNextTime may have moved nextTime.
        			waitCondition.await(t,TimeUnit.MILLISECONDS);
        			continue;
        		}
    		}catch(InterruptedException e) {
    			logger.warn("定时任务守护线程被中断",e);
    		}finally {
    			lock.unlock();
    		}
			
    		try {
    			if(logger.isDebugEnabled()) {
        			logger.debug("开始执行定时任务！");
        		}
    			Date endTime = sysQuartzJobExecutor.execute(defaultNode);
    			long nextRunTime = sysQuartzJobExecutor.getNextTime(defaultNode,endTime);
    			_setNextTime(nextRunTime);
    		} catch(Exception e) {
    			logger.error("执行任务失败", e);
    			// 15*60*1000 = 900000 ms.
    			_setNextTime(System.currentTimeMillis() + 15*60*1000);
    		}
		}
	}
	/**
	 * Unlike setNextTime, this overwrites nextTime even with a later value, which run needs after
	 * each round.
	 */
	private void _setNextTime(long nextTime) {
		lock.lock();
		this.nextTime = nextTime;
		if(logger.isDebugEnabled()) {
			logger.debug("设置下一次运行时间为：" + new Date(nextTime));
		}
		lock.unlock();
	}
	
}
