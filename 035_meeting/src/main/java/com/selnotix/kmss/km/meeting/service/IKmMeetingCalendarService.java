package com.selnotix.kmss.km.meeting.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 日历服务类接口
 * 
 * 
 */
public interface IKmMeetingCalendarService extends IBaseService {
}
