package com.selnotix.kmss.sys.attachment.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainBakService;

/**
 * Backed-up attachment records (SysAttMainBak) through the base service.
 */
public class SysAttMainBakServiceImp extends BaseServiceImp implements ISysAttMainBakService {
}
