/*
 * Train insurance service that declares nothing itself, so ExtendDataServiceImp handles each call
 * made through its interface.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainInsuranceService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderTrainInsuranceServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderTrainInsuranceService {

}
