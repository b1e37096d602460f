package com.selnotix.kmss.tic.core.log.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogOptService;

/**
 * 同步日志明细表 对象接口实现
 */
public class TicCoreLogOptServiceImp extends BaseServiceImp implements
		ITicCoreLogOptService {

}
