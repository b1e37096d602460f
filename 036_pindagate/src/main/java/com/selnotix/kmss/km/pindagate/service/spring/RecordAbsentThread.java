/*
 * Writes absence records for a survey off the caller's thread. Construction fetches the main
 * service from the Spring context and copies the person ids, and run passes them with the survey
 * id to addAbsents.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 异步写入未参与调查的人员记录
 */
public class RecordAbsentThread extends Thread{

	private static final Log logger = LogFactory.getLog(RecordAbsentThread.class);
	
	private List<String> personIds = new ArrayList<String>();
	
	private String pindagateId = null;
	
	private IKmPindagateMainService kmPindagateMainService = null;
	
	public RecordAbsentThread() {
		if(this.kmPindagateMainService == null){
			this.kmPindagateMainService = (IKmPindagateMainService) SpringBeanUtil.getBean("kmPindagateMainService");
		}		
	}
	
	public RecordAbsentThread(List<String> idList, String fdId){
		this();
		// The ids are copied, so later changes to idList do not reach this thread.
		personIds.addAll(idList);
		pindagateId = fdId;
	}
	
	@Override
	public void run() {
		try{
			kmPindagateMainService.addAbsents(pindagateId, personIds);
		}catch (Exception e){
			// Errors are only logged, and whoever started the thread is not told.
			logger.error("写入未参与调查记录表错误", e);
		}
		
	}
	

}
