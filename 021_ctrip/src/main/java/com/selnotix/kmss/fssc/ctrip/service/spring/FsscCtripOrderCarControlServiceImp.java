/*
 * Binds the car control service interface to ExtendDataServiceImp; no method is overridden, so all
 * behaviour is inherited.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderCarControlService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderCarControlServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderCarControlService {

}
