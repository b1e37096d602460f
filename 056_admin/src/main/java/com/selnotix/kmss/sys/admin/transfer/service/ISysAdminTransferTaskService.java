/*
 * Service for transfer task records; transfer takes a path and returns a SysAdminTransferTask.
 */
package com.selnotix.kmss.sys.admin.transfer.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;

public interface ISysAdminTransferTaskService extends IBaseService {

    public SysAdminTransferTask transfer(String path) throws Exception;

}
