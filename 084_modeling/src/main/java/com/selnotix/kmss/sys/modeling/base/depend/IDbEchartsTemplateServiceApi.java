package com.selnotix.kmss.sys.modeling.base.depend;

import com.selnotix.kmss.common.module.core.register.annotation.depend.Dependency;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;

/**
 * 图表
 */
@Dependency(value = "dbEchartsTemplateService")
public interface IDbEchartsTemplateServiceApi extends IBaseCoreInnerService {

}
