/*
 * Implements its train service interface only by extending ExtendDataServiceImp, with no
 * overridden or added members.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainTinvoiceService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderTrainTinvoiceServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderTrainTinvoiceService {

}
