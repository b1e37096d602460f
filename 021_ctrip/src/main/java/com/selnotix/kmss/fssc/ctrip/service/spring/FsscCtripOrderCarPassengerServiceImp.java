/*
 * Car passenger service with no members of its own; every call runs the inherited
 * ExtendDataServiceImp implementation.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderCarPassengerService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderCarPassengerServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderCarPassengerService {

}
