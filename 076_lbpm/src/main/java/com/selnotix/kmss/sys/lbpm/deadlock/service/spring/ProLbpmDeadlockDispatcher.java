/*
 * Switches the shared deadlock-retry thread on and off as a cluster dispatcher; received messages
 * are ignored, and start must run before stop can reach the thread.
 */
package com.selnotix.kmss.sys.lbpm.deadlock.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.dispatcher.IDispatcher;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程死锁调度器，启停死锁重试线程
 */
public class ProLbpmDeadlockDispatcher extends DefaultMessageReceiver implements IDispatcher {
	
	private static final Logger logger = LoggerFactory.getLogger(ProLbpmDeadlockDispatcher.class);
	
	private ProLbpmDeadlockThread proLbpmDeadlockThread=null;

	public void receiveMessage(IMessage message) throws Exception {
	}

	public String getName() {
		return "pro流程死锁调度器";
	}

	public void start() {
		logger.warn("正在启动流程死锁调度器");
		// Loading the thread class already starts the thread, so starting here only clears its
		// stop flag.
		proLbpmDeadlockThread=ProLbpmDeadlockThread.getInstance();
		proLbpmDeadlockThread.stopMe(false);
	}

	public void stop() {
		logger.warn("正在停止流程死锁调度器");
		// The field is still null until start has run on this dispatcher.
		if(proLbpmDeadlockThread!=null) {
			proLbpmDeadlockThread.stopMe(true);
		}
	}

}
