/*
 * A service for integral change records that lists the ones not yet in effect and updates the
 * status of a given record.
 */
package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.integral.model.KmsIntegralAlter;

import java.util.List;

public interface IKmsIntegralAlterService extends IBaseService {
	
	/**
	 * 获取所有未生效的积分变动记录
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<KmsIntegralAlter> findUneffectAlter() throws Exception;
	

	/**
	 * 更新状态
	 */
	public void updateStatus(KmsIntegralAlter alter)throws Exception;
	

	
}
