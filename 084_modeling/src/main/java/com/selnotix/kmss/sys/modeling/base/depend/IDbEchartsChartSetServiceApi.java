package com.selnotix.kmss.sys.modeling.base.depend;

import com.selnotix.kmss.common.module.core.register.annotation.depend.Dependency;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;

/**
 * 仪表盘图表-参数设置
 */
@Dependency("dbEchartsChartSetService")
public interface IDbEchartsChartSetServiceApi extends IBaseCoreInnerService {

}
