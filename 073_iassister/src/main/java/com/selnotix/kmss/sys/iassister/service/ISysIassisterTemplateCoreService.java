/*
 * Contract for the template core service; it adds nothing to ICoreOuterService.
 */
package com.selnotix.kmss.sys.iassister.service;

import com.selnotix.kmss.common.service.ICoreOuterService;

public interface ISysIassisterTemplateCoreService extends ICoreOuterService {
}
