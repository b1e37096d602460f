/*
 * Adds nothing to the inner core service contract; it exists as its own type for notification
 * settings.
 */
package com.selnotix.kmss.sys.notify.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;

public interface ISysNotifySettingService extends IBaseCoreInnerService {
}
