/*
 * Invoice image service with no members of its own; every operation runs the inherited
 * ExtendDataServiceImp implementation.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainInvoiceImageService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderTrainInvoiceImageServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderTrainInvoiceImageService {

}
