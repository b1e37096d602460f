/*
 * Service contract that adds nothing to the methods of IBaseService.
 */
package com.selnotix.kmss.sys.unit.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmImissiveUnitBrunchLeaderService extends IBaseService {
}
