/*
 * Train passenger service that overrides nothing, so all data access comes from
 * ExtendDataServiceImp.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainPassengerService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderTrainPassengerServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderTrainPassengerService {

}
