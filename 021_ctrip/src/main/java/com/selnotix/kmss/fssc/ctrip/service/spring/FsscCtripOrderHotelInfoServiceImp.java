package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderHotelInfoService;

/**
 * The records of FsscCtripOrderHotelInfo: the plain service the interface asks for.
 */
public class FsscCtripOrderHotelInfoServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderHotelInfoService {
}
