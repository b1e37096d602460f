/*
 * Flight change service with an empty body; the inherited ExtendDataServiceImp handles every call
 * made through its interface.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderFlightChangeService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderFlightChangeServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderFlightChangeService {

}
