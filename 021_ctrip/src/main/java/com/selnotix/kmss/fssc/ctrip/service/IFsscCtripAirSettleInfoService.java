/*
 * Declares a service type that adds no operations beyond those inherited from IExtendDataService.
 */
package com.selnotix.kmss.fssc.ctrip.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IFsscCtripAirSettleInfoService extends IExtendDataService {

}
