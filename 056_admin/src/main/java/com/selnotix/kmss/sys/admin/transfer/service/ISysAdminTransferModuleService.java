/*
 * Service interface for transfer module records, adding nothing beyond IBaseService.
 */
package com.selnotix.kmss.sys.admin.transfer.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysAdminTransferModuleService extends IBaseService {

}
