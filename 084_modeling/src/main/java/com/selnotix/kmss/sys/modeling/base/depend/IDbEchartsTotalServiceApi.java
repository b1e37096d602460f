package com.selnotix.kmss.sys.modeling.base.depend;

import com.selnotix.kmss.common.module.core.register.annotation.depend.Dependency;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;

/**
 * 仪表盘-总计项
 */
@Dependency(value = "dbEchartsTotalService")
public interface IDbEchartsTotalServiceApi extends IBaseCoreInnerService {

}
