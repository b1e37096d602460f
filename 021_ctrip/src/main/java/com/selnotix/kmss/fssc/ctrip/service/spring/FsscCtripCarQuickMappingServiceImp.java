/*
 * Implements IFsscCtripCarQuickMappingService entirely through what it inherits from
 * ExtendDataServiceImp, adding no members of its own.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripCarQuickMappingService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripCarQuickMappingServiceImp extends ExtendDataServiceImp implements IFsscCtripCarQuickMappingService {


}
