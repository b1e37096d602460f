package com.selnotix.kmss.sys.filestore.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * Records of SysAttFileBak (bean "sysAttFileBakService").
 */
public interface ISysAttFileBakService extends IBaseService {
}
