package com.selnotix.kmss.sys.modeling.base.depend;

import com.selnotix.kmss.common.module.core.register.annotation.depend.Dependency;
import com.selnotix.kmss.common.service.IBaseService;

/**
 * 仪表盘图表
 */
@Dependency("dbEchartsChartService")
public interface IDbEchartsChartServiceApi extends IBaseService {

}
