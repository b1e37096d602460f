/*
 * Car payment service that overrides nothing, so ExtendDataServiceImp supplies all of its data
 * access.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderCarPaymentService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderCarPaymentServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderCarPaymentService {

}
