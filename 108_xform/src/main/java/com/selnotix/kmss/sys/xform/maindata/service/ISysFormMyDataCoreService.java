/*
 * Marker contract extending ICoreOuterService with no methods of its own.
 */
package com.selnotix.kmss.sys.xform.maindata.service;

import com.selnotix.kmss.common.service.ICoreOuterService;

public interface ISysFormMyDataCoreService extends ICoreOuterService {

}
