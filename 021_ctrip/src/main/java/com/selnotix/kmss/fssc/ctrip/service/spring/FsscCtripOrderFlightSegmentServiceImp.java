/*
 * Flight segment service with an empty body, relying entirely on ExtendDataServiceImp for its
 * behaviour.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderFlightSegmentService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderFlightSegmentServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderFlightSegmentService {

}
