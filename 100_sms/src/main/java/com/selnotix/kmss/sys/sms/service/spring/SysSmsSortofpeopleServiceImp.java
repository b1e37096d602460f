/*
 * Service implementation that adds nothing to BaseServiceImp; all its behavior is inherited.
 */
package com.selnotix.kmss.sys.sms.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.sms.service.ISysSmsSortofpeopleService;

public class SysSmsSortofpeopleServiceImp extends BaseServiceImp implements
		ISysSmsSortofpeopleService {

}
