package com.selnotix.kmss.km.pindagate.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;

/**
 * 指的是一次调查行为
 * 
 * 
 */
public interface IKmPindagateResponseDao extends IBaseDao {

	/**
	 * 根据调查模板ID查找调查结果
	 * 
	 * @param fdActionId
	 *            调查模板ID：调查ID
	 * @return
	 * @throws Exception
	 */
	List<Object[]> statisticResultByActionId(String fdActionId) throws Exception;

	/**
	 * 按调查问题统计参与人数
	 *
	 * @return
	 */
	List<Object[]> statisticParticipateNumber(String fdActionId) throws Exception;


	/***
	 * 当前人是否在调查范围内
	 */
	 boolean checkCurrentUserIsWithinTheScopeOfIndagate(String fdActionId) throws  Exception;
}
