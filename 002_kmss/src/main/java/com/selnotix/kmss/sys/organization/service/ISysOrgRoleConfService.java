package com.selnotix.kmss.sys.organization.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * The role lines (SysOrgRoleConf).
 */
public interface ISysOrgRoleConfService extends IBaseService {

}
