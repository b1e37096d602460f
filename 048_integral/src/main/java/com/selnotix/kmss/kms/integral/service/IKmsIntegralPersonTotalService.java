package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotal;

import java.util.List;

/**
 * 个人积分 Service接口
 *
 */
public interface IKmsIntegralPersonTotalService extends IBaseService {
	
	/**
	 * 更新所有人的积分排行榜排名
	 */
	public void calculate();
	
	/**
	 * 取指定人员知识贡献排名
	 */
	public List findRankByPerson(List list) throws Exception;
	
	/**
	 * 取指定人员知识贡献排名
	 */
	public KmsIntegralPersonTotal findRankByPerson(String personId) throws Exception;
	
}
