package com.selnotix.kmss.kms.lservice.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 *  提供给课程计划，获取相关内容
 */
public interface ITplanService {

	/**
	 * @Description: 支持时间课程类型选择，返回课件和考试
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @return
	 *
	 */
	public List<Map<String, Object>> getContentInfo(Date startTime,
			Date endTime, String fdTplanId) throws Exception;

	/**
	 * @Description: 完成内容的课程数量
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @return
	 */
	public List<Map<String, Object>> getContentStatus(Date startTime,
			Date endTime, String fdTplanId) throws Exception;

	/**
	 * @Description: 完成课程的通过率
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * 
	 * @return
	 *
	 */
	public List<Map<String, Object>> getPassPercent(Date startTime,
			Date endTime, String fdId) throws Exception;

	/**
	 * @Description:
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * 
	 * @return
	 * @throws Exception
	 *
	 */
	public List<Map<String, Object>> getOutlay(Date startTime, Date endTime,
			String fdId) throws Exception;

	/**
	 * @Description:
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * 
	 * @return
	 *
	 */
	public List<Map<String, Object>> getCalendarInfo(Date startTime,
			Date endTime, String planId) throws Exception;

	/**
	 * 通过计划ID获取关联的活动数量
	 * 
	 * @param planId
	 * @return
	 * @throws Exception
	 */
	Map<String, Integer> getRelationActivityCountByTplanIds(List<String> planId) throws Exception;
}
