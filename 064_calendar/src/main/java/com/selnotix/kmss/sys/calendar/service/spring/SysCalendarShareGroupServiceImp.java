/*
 * Service for calendar share group records; all its behavior is inherited from BaseServiceImp.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarShareGroupService;

public class SysCalendarShareGroupServiceImp extends BaseServiceImp implements
		ISysCalendarShareGroupService {

}
