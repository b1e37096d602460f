/*
 * Hotel client service that adds no fields or methods; ExtendDataServiceImp supplies every
 * operation.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderHotelClientService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderHotelClientServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderHotelClientService {

}
