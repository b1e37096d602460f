package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripPaymentMappingService;

/**
 * The records of FsscCtripPaymentMapping: the plain service the interface asks for.
 */
public class FsscCtripPaymentMappingServiceImp extends ExtendDataServiceImp implements IFsscCtripPaymentMappingService {
}
