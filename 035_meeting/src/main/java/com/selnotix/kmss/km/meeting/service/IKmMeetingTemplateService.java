/*
 * Declares the meeting template service, adding one operation, doNotifyEmceeToDo, that takes a
 * scheduler job context.
 */
package com.selnotix.kmss.km.meeting.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * 会议类型服务类接口
 * 
 * 
 */
public interface IKmMeetingTemplateService extends IBaseService {
	
	public abstract void doNotifyEmceeToDo(SysQuartzJobContext job) throws Exception;
	
}
