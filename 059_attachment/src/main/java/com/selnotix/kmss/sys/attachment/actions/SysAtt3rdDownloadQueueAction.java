/*
 * Action for the third-party download queue. It declares no handlers of its own and only supplies
 * the service that the inherited ExtendAction operations run against.
 */
package com.selnotix.kmss.sys.attachment.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.sys.attachment.service.ISysAtt3rdDownloadQueueService;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysAtt3rdDownloadQueueAction extends ExtendAction {
	private static final Logger logger = LoggerFactory.getLogger(SysAtt3rdDownloadQueueAction.class);

	private ISysAtt3rdDownloadQueueService sysAtt3rdDownloadQueueService;

	@Override
	protected ISysAtt3rdDownloadQueueService getServiceImp(HttpServletRequest request) {
		// The service is looked up by bean name on first use and kept in the field for later
		// requests.
		if(sysAtt3rdDownloadQueueService==null){
			sysAtt3rdDownloadQueueService=(ISysAtt3rdDownloadQueueService)getBean("sysAtt3rdDownloadQueueService");
		}
		return sysAtt3rdDownloadQueueService;
	}


}
