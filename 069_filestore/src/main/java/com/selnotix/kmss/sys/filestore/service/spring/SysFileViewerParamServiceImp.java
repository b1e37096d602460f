package com.selnotix.kmss.sys.filestore.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.filestore.service.ISysFileViewerParamService;

/**
 * Stores SysFileViewerParam records through the base service.
 */
public class SysFileViewerParamServiceImp extends BaseServiceImp implements ISysFileViewerParamService {
}
