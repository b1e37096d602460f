/*
 * Runnable that sleeps one second and then calls addWpsBookMarks with the model id given to its
 * constructor. It prints any exception, including an interrupted sleep, rather than rethrowing it.
 */
package com.selnotix.kmss.km.smissive.synchro;

import com.selnotix.kmss.km.smissive.service.IKmSmissiveMainService;
import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * 公文 WPS线程： 延迟后为文档添加WPS书签
 */
public class KmSmissiveWpsThread implements Runnable {
	
	private String fdModelId;
	
	public KmSmissiveWpsThread(String fdModelId) {
		this.fdModelId = fdModelId;
	}
	
	private IKmSmissiveMainService kmSmissiveMainService = null;
	
	/**
	 * Looked up by bean name on first call and cached in the field for later calls on this
	 * instance.
	 */
	public IKmSmissiveMainService getKmSmissiveMainService() {
		if (kmSmissiveMainService == null)
			kmSmissiveMainService = (IKmSmissiveMainService) SpringBeanUtil
					.getBean("kmSmissiveMainService");
		return kmSmissiveMainService;
	}

	@Override
	public void run() {
		try {
			// 休眠1秒
			Thread.sleep(1000);
			getKmSmissiveMainService().addWpsBookMarks(fdModelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
