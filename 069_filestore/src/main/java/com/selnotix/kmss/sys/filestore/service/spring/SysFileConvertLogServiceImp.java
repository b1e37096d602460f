package com.selnotix.kmss.sys.filestore.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertLogService;

/**
 * Stores SysFileConvertLog records through the base service.
 */
public class SysFileConvertLogServiceImp extends BaseServiceImp implements ISysFileConvertLogService {
}
