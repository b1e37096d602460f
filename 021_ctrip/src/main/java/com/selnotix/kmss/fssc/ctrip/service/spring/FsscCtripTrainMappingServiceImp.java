package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripTrainMappingService;

/**
 * The records of FsscCtripTrainMapping: the plain service the interface asks for.
 */
public class FsscCtripTrainMappingServiceImp extends ExtendDataServiceImp implements IFsscCtripTrainMappingService {
}
