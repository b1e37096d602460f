/*
 * Implements its flight service interface purely through inheritance from ExtendDataServiceImp,
 * adding no fields or methods.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderFlightEndtityService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderFlightEndtityServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderFlightEndtityService {

}
