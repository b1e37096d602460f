/*
 * Main form core service that only inherits the core outer service operations.
 */
package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.common.service.ICoreOuterService;

public interface ISysFormMainCoreService extends ICoreOuterService {

}
