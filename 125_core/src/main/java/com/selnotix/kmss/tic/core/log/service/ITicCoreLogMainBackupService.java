package com.selnotix.kmss.tic.core.log.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * @ClassName ITicCoreLogMainBackupService
 * @Description 日志服务接口
 **/
public interface ITicCoreLogMainBackupService extends IBaseService {
}
