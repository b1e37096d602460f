package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderFlightInfoService;

/**
 * The records of FsscCtripOrderFlightInfo: the plain service the interface asks for.
 */
public class FsscCtripOrderFlightInfoServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderFlightInfoService {
}
