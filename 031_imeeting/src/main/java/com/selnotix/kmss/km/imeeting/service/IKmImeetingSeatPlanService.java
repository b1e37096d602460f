/*
 * Seat-plan service adding deleteAllSeatPlan, which takes a main record id.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 会议管理 Service接口
 */
public interface IKmImeetingSeatPlanService extends IBaseService {

	void deleteAllSeatPlan(String mainId) throws Exception;
}
