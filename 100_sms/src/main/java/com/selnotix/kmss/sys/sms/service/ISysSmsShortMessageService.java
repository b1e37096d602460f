/*
 * Contract for the scheduled SMS queue jobs; each method takes the Quartz job context so it can
 * write progress lines to the job log.
 */
package com.selnotix.kmss.sys.sms.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public interface ISysSmsShortMessageService  extends IBaseService{

	/**
	 * 删除已发送的数据
	 * @param jobContext
	 */
	void deleteSendedMessage(SysQuartzJobContext jobContext) throws Exception;

	/**
	 * 删除发送失败的数据
	 * @param jobContext
	 */
	void deleteFailureMessage(SysQuartzJobContext jobContext) throws Exception;
	
	/**
	 * 发送失败通知
	 * @param jobContext
	 * @throws Exception
	 */
	void updateSendFailureNotify(SysQuartzJobContext jobContext) throws Exception;
	
}
