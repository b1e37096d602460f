/*
 * Sends the survey's to-do notifications on a separate thread. The main service is fetched from
 * the Spring context at construction, the survey id comes from the constructor or setFdId, and run
 * passes that id to updateSendNotifyAll.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainService;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SendTodoThread extends Thread{

	private static final Log logger = LogFactory.getLog(SendTodoThread.class);
	
	private IKmPindagateMainService kmPindagateMainService = null;
	
	public IKmPindagateMainService getKmPindagateMainService() {
		return kmPindagateMainService;
	}

	/**
	 * Replaces the service looked up at construction; call it before start for it to take effect.
	 */
	public void setKmPindagateMainService(
			IKmPindagateMainService kmPindagateMainService) {
		this.kmPindagateMainService = kmPindagateMainService;
	}

	private String fdId = null;
	
	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public SendTodoThread() {
		if(this.kmPindagateMainService == null){
			this.kmPindagateMainService = (IKmPindagateMainService) SpringBeanUtil.getBean("kmPindagateMainService");
		}		
	}
	
	public SendTodoThread(String fdId){
		if(this.kmPindagateMainService == null){
			this.kmPindagateMainService = (IKmPindagateMainService) SpringBeanUtil.getBean("kmPindagateMainService");
		}
		this.setFdId(fdId);
		
	}
	
	@Override
	public void run() {
		try{
			// fdId stays null if neither the one-argument constructor nor setFdId was used, and
			// any error here is only logged.
			kmPindagateMainService.updateSendNotifyAll(getFdId());
		}catch (Exception e){
			logger.error("发送待办出错！", e);
		}
		
	}
	
}
