package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainInfoService;

/**
 * The records of FsscCtripOrderTrainInfo: the plain service the interface asks for.
 */
public class FsscCtripOrderTrainInfoServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderTrainInfoService {
}
