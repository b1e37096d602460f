/*
 * Declares plan operations for a main supervise record, extending IBaseService. findByMainId
 * returns one KmSuperviseMainPlan rather than a list.
 */
package com.selnotix.kmss.km.supervise.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainPlan;

public interface IKmSuperviseMainPlanService extends IBaseService {

	//获取指定主督办下的详细督办计划
	KmSuperviseMainPlan findByMainId(String fdMainId) throws Exception;
	/*
	 * 根据主督办Id 查询出对应督办计划，并将对应的属性isAvailable设置为否
	 */
	public abstract void deleteAllPlan(String superviseId) throws Exception;
}
