package com.selnotix.kmss.sys.filestore.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * Records of SysFileConvertLog (bean "sysFileConvertLogService").
 */
public interface ISysFileConvertLogService extends IBaseService {
}
