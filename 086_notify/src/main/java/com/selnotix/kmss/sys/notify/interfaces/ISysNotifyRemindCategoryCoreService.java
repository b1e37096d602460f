/*
 * Core outer service contract for remind categories; it declares no methods of its own.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.common.service.ICoreOuterService;

public interface ISysNotifyRemindCategoryCoreService extends ICoreOuterService {

}
