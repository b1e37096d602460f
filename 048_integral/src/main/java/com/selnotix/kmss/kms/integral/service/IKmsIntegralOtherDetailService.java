package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * addScore takes knowledge power and coins as separate ints for one org element and reports the
 * outcome as a boolean.
 */
public interface IKmsIntegralOtherDetailService extends IBaseService {
	
	/**
	 * 更新知识力即将过期信息
	 * @throws Exception 
	 */
	public void updateIntegralAlert() throws Exception;
	/**
	 * 给目标人加积分
	 * @param person 积分目标
	 * @param score 知识力
	 * @param riches 知识币
	 * @return
	 */
	public boolean addScore(SysOrgElement person,int score,int riches) throws Exception;
}
