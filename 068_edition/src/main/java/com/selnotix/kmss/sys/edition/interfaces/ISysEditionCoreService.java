/*
 * Core outer-service contract for editions that adds nothing to its parent.
 */
package com.selnotix.kmss.sys.edition.interfaces;

import com.selnotix.kmss.common.service.ICoreOuterService;

public interface ISysEditionCoreService extends ICoreOuterService {
}
