package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripTrainSettleInfoService;

/**
 * The records of FsscCtripTrainSettleInfo: the plain service the interface asks for.
 */
public class FsscCtripTrainSettleInfoServiceImp extends ExtendDataServiceImp implements IFsscCtripTrainSettleInfoService {
}
