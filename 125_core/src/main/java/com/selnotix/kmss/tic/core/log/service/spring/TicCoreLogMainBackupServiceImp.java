package com.selnotix.kmss.tic.core.log.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogMainBackupService;

/**
 * 同步日志备份表 对象接口实现
 */
public class TicCoreLogMainBackupServiceImp extends BaseServiceImp implements
		ITicCoreLogMainBackupService {

}
