/*
 * Service for calendar type records; all its behavior is inherited from BaseServiceImp.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarTypeService;

public class SysCalendarTypeServiceImp extends BaseServiceImp implements
		ISysCalendarTypeService {

}
