package com.selnotix.kmss.tic.core.log.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * @ClassName ITicCoreLogManageService
 * @Description 日志服务接口
 **/
public interface ITicCoreLogManageService extends IBaseService {
}
