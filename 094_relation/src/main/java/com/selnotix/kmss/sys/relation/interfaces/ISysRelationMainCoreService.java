/*
 * Declares no methods; only inherits ICoreOuterService's contract under this relation-specific
 * type.
 */
package com.selnotix.kmss.sys.relation.interfaces;

import com.selnotix.kmss.common.service.ICoreOuterService;

public interface ISysRelationMainCoreService extends ICoreOuterService {

}
