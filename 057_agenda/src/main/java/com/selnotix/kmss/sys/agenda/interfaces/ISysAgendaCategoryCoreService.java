/*
 * Marks the agenda category core service as an ICoreOuterService, adding no methods.
 */
package com.selnotix.kmss.sys.agenda.interfaces;

import com.selnotix.kmss.common.service.ICoreOuterService;

public interface ISysAgendaCategoryCoreService extends ICoreOuterService {

}
