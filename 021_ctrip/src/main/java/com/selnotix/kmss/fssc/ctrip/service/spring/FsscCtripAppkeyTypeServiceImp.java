package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripAppkeyTypeService;

/**
 * The records of FsscCtripAppkeyType: the plain service the interface asks for.
 */
public class FsscCtripAppkeyTypeServiceImp extends ExtendDataServiceImp implements IFsscCtripAppkeyTypeService {
}
