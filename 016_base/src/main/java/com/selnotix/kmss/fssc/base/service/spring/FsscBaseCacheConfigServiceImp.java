package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.fssc.base.service.IFsscBaseCacheConfigService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

/**
 * The cached values (tokens and the like) of the cost control's outside systems, kept as records.
 */
public class FsscBaseCacheConfigServiceImp extends ExtendDataServiceImp implements IFsscBaseCacheConfigService {
}
