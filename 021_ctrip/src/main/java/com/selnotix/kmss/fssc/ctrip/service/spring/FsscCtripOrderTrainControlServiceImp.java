/*
 * Train control service with an empty body; all behaviour is inherited unchanged from
 * ExtendDataServiceImp.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainControlService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderTrainControlServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderTrainControlService {

}
