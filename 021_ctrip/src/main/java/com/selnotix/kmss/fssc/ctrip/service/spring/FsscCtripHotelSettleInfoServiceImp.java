package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripHotelSettleInfoService;

/**
 * The records of FsscCtripHotelSettleInfo: the plain service the interface asks for.
 */
public class FsscCtripHotelSettleInfoServiceImp extends ExtendDataServiceImp implements IFsscCtripHotelSettleInfoService {
}
