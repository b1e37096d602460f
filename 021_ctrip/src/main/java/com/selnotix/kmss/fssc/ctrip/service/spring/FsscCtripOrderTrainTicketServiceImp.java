/*
 * Train ticket service that adds no fields or methods; ExtendDataServiceImp provides every
 * operation.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainTicketService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderTrainTicketServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderTrainTicketService {

}
