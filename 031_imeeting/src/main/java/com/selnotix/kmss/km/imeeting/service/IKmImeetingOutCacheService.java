package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.km.imeeting.synchro.interfaces.SynchroMeetingResponse;

import java.util.List;

/**
 * 日历的获取数据接口
 * 
 */
public interface IKmImeetingOutCacheService extends IKmImeetingOutService {

	/**
	 * 与会情况存入缓存
	 */
	public List<SynchroMeetingResponse> getMeetingResponseList(KmImeetingMain mainModel)
			throws Exception;
}
