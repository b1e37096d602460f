/*
 * Refund info service that overrides nothing; each call made through its interface runs the
 * inherited ExtendDataServiceImp code.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderFlightRefundInfoService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderFlightRefundInfoServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderFlightRefundInfoService {

}
