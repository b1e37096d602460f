/*
 * Lists integral engine servers whose fdStartOrStop is 1; KmsIntegralScoreSumService.getEndDate
 * takes the first of these to find the log update time.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralServerService;

import java.util.List;

/**
 * 积分引擎服务列表的接口实现
 */
public class KmsIntegralServerServiceImp extends BaseServiceImp implements IKmsIntegralServerService {

	@Override
	public List<KmsIntegralServer> getAllStartServer() throws Exception {
		return findList("fdStartOrStop=1", null);
	}

}
