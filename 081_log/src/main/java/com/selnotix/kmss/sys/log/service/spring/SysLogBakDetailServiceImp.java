/*
 * Implements ISysLogBakDetailService with every behaviour inherited from ExtendDataServiceImp and
 * no members of its own.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.sys.log.service.ISysLogBakDetailService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class SysLogBakDetailServiceImp extends ExtendDataServiceImp implements
		ISysLogBakDetailService {
}
