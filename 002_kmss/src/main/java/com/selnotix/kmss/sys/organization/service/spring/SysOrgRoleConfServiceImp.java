/*
 * Declares no members; everything it offers comes from BaseServiceImp, exposed as
 * ISysOrgRoleConfService.
 */
package com.selnotix.kmss.sys.organization.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.organization.service.ISysOrgRoleConfService;

public class SysOrgRoleConfServiceImp extends BaseServiceImp implements ISysOrgRoleConfService {

}
