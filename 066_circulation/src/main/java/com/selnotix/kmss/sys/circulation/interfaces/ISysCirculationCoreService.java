/*
 * Core service contract for circulation; it adds nothing to the inherited outer-service contract.
 */
package com.selnotix.kmss.sys.circulation.interfaces;

import com.selnotix.kmss.common.service.ICoreOuterService;

public interface ISysCirculationCoreService extends ICoreOuterService {

}
