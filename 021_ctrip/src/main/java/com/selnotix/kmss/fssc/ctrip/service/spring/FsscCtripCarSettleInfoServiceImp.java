package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripCarSettleInfoService;

/**
 * The records of FsscCtripCarSettleInfo: the plain service the interface asks for.
 */
public class FsscCtripCarSettleInfoServiceImp extends ExtendDataServiceImp implements IFsscCtripCarSettleInfoService {
}
