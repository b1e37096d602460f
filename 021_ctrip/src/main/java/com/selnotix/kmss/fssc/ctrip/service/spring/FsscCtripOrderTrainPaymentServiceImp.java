/*
 * Train payment service with an empty body, relying fully on the inherited ExtendDataServiceImp
 * behaviour.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainPaymentService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderTrainPaymentServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderTrainPaymentService {

}
