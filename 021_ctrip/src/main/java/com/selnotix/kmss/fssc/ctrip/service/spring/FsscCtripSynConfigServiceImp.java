package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripSynConfigService;

/**
 * The records of FsscCtripSynConfig: the plain service the interface asks for.
 */
public class FsscCtripSynConfigServiceImp extends ExtendDataServiceImp implements IFsscCtripSynConfigService {
}
