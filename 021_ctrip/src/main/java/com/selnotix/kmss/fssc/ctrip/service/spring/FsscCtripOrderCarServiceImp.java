package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderCarService;

/**
 * The records of FsscCtripOrderCar: the plain service the interface asks for.
 */
public class FsscCtripOrderCarServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderCarService {
}
