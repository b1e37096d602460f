package com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.service;

import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.domain.WPSCloudConvertHandlerResult;

/**
 * One step of converting a queued file on the WPS cloud server (upload, convert, fetch ...);
 * true when the conversion succeeded.
 */
public interface WPSCloudConvertHandler {

	public Boolean execute(SysFileConvertQueue queue, WPSCloudConvertHandlerResult result) throws Exception;
}
