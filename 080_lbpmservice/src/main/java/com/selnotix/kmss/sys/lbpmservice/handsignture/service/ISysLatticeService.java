/*
 * Service contract for SysLattice records, adding nothing to IBaseService.
 */
package com.selnotix.kmss.sys.lbpmservice.handsignture.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysLatticeService extends IBaseService {

}
