package com.selnotix.kmss.sys.filestore.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.filestore.service.ISysAttFileBakService;

/**
 * Stores SysAttFileBak records through the base service.
 */
public class SysAttFileBakServiceImp extends BaseServiceImp implements ISysAttFileBakService {
}
