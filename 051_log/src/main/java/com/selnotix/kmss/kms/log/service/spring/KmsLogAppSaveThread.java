/*
 * Buffers JSON log records and hands them in batches to the Spring bean named by serviceName,
 * which must implement IKmsLogAppSaveThread. add wakes the worker once 100 records are queued, and
 * flush wakes it at once; otherwise it wakes every minute. The lock and condition are static, so a
 * signal from any instance wakes the waiting workers of every instance.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.kms.log.service.IKmsLogAppSaveThread;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsLogAppSaveThread extends Thread {

	private static final Log logger = LogFactory.getLog(KmsLogAppSaveThread.class);
	private static final long SLEEP_TIME = 1000 * 60;
    private static final int MAX_COUNT = 100;

    private List<JSONObject> jsonList = new ArrayList<>();
    /**
     * Static and shared by all instances, and it guards jsonList.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    private static final Condition working = lock.newCondition();
    private String serviceName = null;
    private String fdType = null;
    private Date fdTime = null;

    public KmsLogAppSaveThread(String serviceName) {
        this.serviceName = serviceName;
    }

    public void addFdType(String fdType) {
        this.fdType = fdType;
    }

    public void addFdTime(Date fdTime) {
        this.fdTime = fdTime;
    }

    /**
     * Adding past 100 signals again on each call, which only wakes an idle worker early.
     */
    public void add(JSONObject obj) {
        lock.lock();
        try {
            jsonList.add(obj);
            if(jsonList.size() >= MAX_COUNT) {
                working.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    public void flush() {
        lock.lock();
        try {
            working.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
	public void run() {
    	// The outer loop catches anything that escapes the inner loop, so the thread keeps
    	// running.
    	while (true) {
    		try {
    			while (true) {
    				try {
    					lock.lock();
    					try {
    						// Waits up to one minute or until signalled. An interrupt is only
    						// logged, and a save follows either way.
    						working.await(SLEEP_TIME, TimeUnit.MILLISECONDS);
    					} finally {
    						lock.unlock();
    					}
    					if (logger.isDebugEnabled()) {
    						logger.debug("睡到自然醒 :)");
    					}
    				} catch (InterruptedException e) {
    					if (logger.isDebugEnabled()) {
    						logger.debug("被叫醒干活 :(");
    					}
    				}
    				try {
    					if (StringUtil.isNotNull(this.serviceName)) {
    						IKmsLogAppSaveThread baseService = (IKmsLogAppSaveThread)SpringBeanUtil.getBean(this.serviceName);
    						List<JSONObject> objList = new ArrayList<>();
    						// Passes a snapshot to the service. The saved entries are then dropped
    						// from the head of the list, keeping records added during the save.
    						lock.lock();
    						try {
    							objList.addAll(this.jsonList);
    						} finally {
    							lock.unlock();
    						}
    						// The service runs outside the lock, so add is not blocked while it
    						// works.
    						baseService.updateThreadInfo(objList);
    						lock.lock();
    						try {
    							this.jsonList.subList(0, objList.size()).clear();
    						} finally {
    							lock.unlock();
    						}
    					}
    				} catch (Throwable e) {
    					logger.error("写入数据信息发生错误！", e);
    					// A failed save leaves the records in place to retry next round. Once more
    					// than 400 have piled up, the whole buffer is discarded instead.
    					if (this.jsonList.size() > 400) {
    						logger.warn("数据堆积过多：" + this.jsonList.size() + "，清除堆积数据");
    						lock.lock();
    						try {
    							this.jsonList.clear();
    						} finally {
    							lock.unlock();
    						}
    					}
    				}
    			}
    		} catch (Exception e) {
    			logger.error("数据添加，不应该出现异常：", e);
    		}
    	}
    }
}
