package com.selnotix.kmss.km.meeting.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 与会议资源相关的设备服务类接口
 * 
 * 
 */
public interface IKmMeetingresInfoContainsService extends IBaseService{}
