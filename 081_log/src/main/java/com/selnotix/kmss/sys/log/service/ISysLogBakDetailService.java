/*
 * Declares no operations of its own; everything comes from IExtendDataService.
 */
package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface ISysLogBakDetailService  extends IExtendDataService{

}
