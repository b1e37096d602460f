package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 积分团队分表   service
 *
 */
public interface IKmsIntegralTeamRankService extends IBaseService {
	/**
	 *更新排行榜排名
	 * @throws Exception
	 */
	public void calculate () throws Exception;
}
