/*
 * Adds nothing of its own; every method comes from BaseServiceImp.
 */
package com.selnotix.kmss.sys.sms.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.sms.service.ISysSmsUpperlimitService;

public class SysSmsUpperlimitServiceImp extends BaseServiceImp
		implements
			ISysSmsUpperlimitService {

}
