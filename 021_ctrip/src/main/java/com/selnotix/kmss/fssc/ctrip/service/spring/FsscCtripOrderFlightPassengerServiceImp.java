/*
 * Flight passenger service with no members of its own, so all persistence behaviour comes from
 * ExtendDataServiceImp.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderFlightPassengerService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderFlightPassengerServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderFlightPassengerService {

}
