package com.selnotix.kmss.km.meeting.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 会议资源的会议管理服务类接口
 * 
 * 
 */
public interface IKmMeetingresMeetingItemService extends IBaseService{}
