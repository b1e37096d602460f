package com.selnotix.kmss.sys.filestore.scheduler.third.wps.center.api;

import com.selnotix.kmss.sys.attachment.model.SysAttMain;

/**
 * Conversions on the WPS center server (bean "wpsCenterApiImpl"), supplied with that
 * integration.
 */
public interface WPSCenterApi {

	/**
	 * Converts the attachment's file on the WPS server and waits for the result; parameter is
	 * JSON (converter key, target file name ...). True when the converted file was stored.
	 */
	public Boolean syncConvertFile(SysAttMain sysAttMain, String parameter) throws Exception;
}
