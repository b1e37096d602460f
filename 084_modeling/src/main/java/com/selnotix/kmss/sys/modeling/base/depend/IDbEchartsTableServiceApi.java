package com.selnotix.kmss.sys.modeling.base.depend;

import com.selnotix.kmss.common.module.core.register.annotation.depend.Dependency;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;

// 仪表盘-表格图表
@Dependency("dbEchartsTableService")
public interface IDbEchartsTableServiceApi extends IBaseCoreInnerService {

}
