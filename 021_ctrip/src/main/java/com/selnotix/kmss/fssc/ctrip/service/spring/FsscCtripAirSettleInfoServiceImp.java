package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripAirSettleInfoService;

/**
 * The records of FsscCtripAirSettleInfo: the plain service the interface asks for.
 */
public class FsscCtripAirSettleInfoServiceImp extends ExtendDataServiceImp implements IFsscCtripAirSettleInfoService {
}
