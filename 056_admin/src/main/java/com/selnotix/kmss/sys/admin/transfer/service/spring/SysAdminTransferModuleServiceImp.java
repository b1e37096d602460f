/*
 * Spring service implementation for transfer modules; all behaviour comes from BaseServiceImp.
 */
package com.selnotix.kmss.sys.admin.transfer.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferModuleService;

public class SysAdminTransferModuleServiceImp extends BaseServiceImp implements ISysAdminTransferModuleService {

}
