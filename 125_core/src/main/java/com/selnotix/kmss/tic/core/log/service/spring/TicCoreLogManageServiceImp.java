package com.selnotix.kmss.tic.core.log.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogManageService;

/**
 * 同步日志管理表 对象接口实现
 */
public class TicCoreLogManageServiceImp extends BaseServiceImp implements
		ITicCoreLogManageService {
}
