/*
 * Hotel-mapping service with no members of its own; all of its behaviour is inherited from
 * ExtendDataServiceImp.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripHotelMappingService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripHotelMappingServiceImp extends ExtendDataServiceImp implements IFsscCtripHotelMappingService {
}
