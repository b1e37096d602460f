/*
 * Declares the calendar authorization service, adding nothing to IBaseService.
 */
package com.selnotix.kmss.sys.calendar.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysCalendarAuthService extends IBaseService {
}
