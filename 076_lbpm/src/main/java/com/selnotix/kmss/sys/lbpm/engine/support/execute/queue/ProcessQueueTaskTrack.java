/*
 * Keeps a per-thread record of one queue task run: start copies the queue entry into a new
 * error-queue bean and clears the trace fields, logCurrentNode and logException fill in the node
 * and the failure while the task runs, and stop stamps the end time, detaches the record from the
 * thread and hands it back. Calls on one thread must go start, then the log methods, then stop. A
 * log call made before any start or after stop lands on a newly created, empty record. The two
 * static counters are shared by all threads and are read by ThreadPoolMBean.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 队列事件跟踪详细信息，用于记录线程池的结果状态
 */
public class ProcessQueueTaskTrack {
	/**
	 * initialValue means get() never returns null: after remove(), the next get() on that thread
	 * builds a fresh record with exceptionRetry true.
	 */
	private static final ThreadLocal<ProcessQueueTaskTrack> TRACK 
		= new ThreadLocal<ProcessQueueTaskTrack>(){
			protected ProcessQueueTaskTrack initialValue() {
				return new ProcessQueueTaskTrack();
			};
	};

	private static final Logger logger = LoggerFactory.getLogger(ProcessQueueTaskTrack.class);
	
	public String getFdProcessId() {
		return fdProcessId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public String getFdSourceFactId() {
		return fdSourceFactId;
	}

	public String getFdFactId() {
		return fdFactId;
	}
	
	public String getFdFactName(){
		return fdFactName;
	}

	public LbpmErrorQueue getErrorQueue() {
		return errorQueue;
	}

	public Exception getException() {
		return ex;
	}
	
	public Date getStartTime() {
		return startTime;
	}

	public Date getStopTime() {
		return stopTime;
	}

	public boolean isExceptionRetry() {
		return exceptionRetry;
	}

	/**
	 * Clears the flag only on the calling thread's record; the next start sets it back to true.
	 */
	public static void disabledExceptionRetry() {
		ProcessQueueTaskTrack.get().exceptionRetry = false;
	}

	private String fdProcessId;
	
	private String fdModelName;
	
	private String fdSourceFactId;
	
	private String fdFactId;
	
	private String fdFactName;
	
	private LbpmErrorQueue errorQueue;
	
	private Date startTime = null;
	
	private Date stopTime = null;
	
	private Exception ex;
	
	/**
	 * 是否需要抛出异常并允许队列重试
	 */
	private boolean exceptionRetry = true;

	static AtomicLong successQueueCnt = new AtomicLong();
	
	static AtomicLong failQueueCnt = new AtomicLong();

	public static void start(final LbpmQueue lbpmQueue){
		ProcessQueueTaskTrack.release();
		try{
			ProcessQueueTaskTrack track = ProcessQueueTaskTrack.get();
			LbpmErrorQueue errorQueue = new LbpmErrorQueue();
			// If the copy throws, the catch below logs it and the assignments after this line are
			// skipped, so errorQueue and startTime stay null for this run.
			BeanUtils.copyProperties(errorQueue, lbpmQueue);
			track.errorQueue = errorQueue;
			track.exceptionRetry = true;
			//追踪信息初始化
			track.fdProcessId = null;
			track.fdModelName = null;
			track.fdSourceFactId = null;
			track.fdFactId = null;
			track.fdFactName = null;
			track.startTime = new Date();
			track.stopTime = null;
			track.ex = null;
		}catch(Exception ex){
			logger.error("拷贝流程队列任务到出错队列失败，队列任务Id：" + lbpmQueue.getFdId(), ex);
		}
	}
	
	/**
	 * 记录流程跟踪轨迹信息
	 * @param lbpmProcess
	 */
	public static void logCurrentNode(final LbpmProcess lbpmProcess){
		ProcessQueueTaskTrack track = ProcessQueueTaskTrack.get();
		track.fdFactId = (String) lbpmProcess.getTempData().get("currentFactNodeId");
		track.fdFactName = (String) lbpmProcess.getTempData().get("currentFactNodeName");
		track.fdProcessId = lbpmProcess.getFdId();
		track.fdModelName = lbpmProcess.getFdModelName();
		// The source node is kept from the first call after start: if the first call sees source
		// N1 and a later call sees N2, fdSourceFactId stays N1.
		if(track.fdSourceFactId == null)
			track.fdSourceFactId = (String) lbpmProcess.getTempData().get("sourceFactNodeId");
	}
	
	/**
	 * 记录异常信息
	 * @param ex
	 */
	public static void logException(final Exception ex){
		ProcessQueueTaskTrack track = ProcessQueueTaskTrack.get();
		track.ex = ex;
	}
	
	private static ProcessQueueTaskTrack get(){
		return TRACK.get();
	}
	
	private static void release(){
		TRACK.remove();
	}
	
	/**
	 * The caller can still use the returned record after it is detached, because the thread no
	 * longer holds it.
	 */
	public static ProcessQueueTaskTrack stop(){
		ProcessQueueTaskTrack track = ProcessQueueTaskTrack.get();
		track.stopTime = new Date();
		ProcessQueueTaskTrack.release();
		return track;
	}
}
