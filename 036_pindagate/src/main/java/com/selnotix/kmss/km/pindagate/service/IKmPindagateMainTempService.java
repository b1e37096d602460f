/*
 * Declares no methods of its own; callers use only the inherited IBaseService operations.
 */
package com.selnotix.kmss.km.pindagate.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmPindagateMainTempService extends IBaseService {
}
