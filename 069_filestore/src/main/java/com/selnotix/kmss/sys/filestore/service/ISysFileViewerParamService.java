package com.selnotix.kmss.sys.filestore.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * Records of SysFileViewerParam (bean "sysFileViewerParamService").
 */
public interface ISysFileViewerParamService extends IBaseService {
}
