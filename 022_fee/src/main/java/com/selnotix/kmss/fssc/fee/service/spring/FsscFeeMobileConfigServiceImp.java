package com.selnotix.kmss.fssc.fee.service.spring;

import com.selnotix.kmss.fssc.fee.service.IFsscFeeMobileConfigService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

/**
 * 移动设置 服务借口实现
 * 
 *
 */
public class FsscFeeMobileConfigServiceImp extends ExtendDataServiceImp implements IFsscFeeMobileConfigService {
}
