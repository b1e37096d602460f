package com.selnotix.kmss.sys.modeling.base.monitor.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.monitor.service.ISysModelingBehaviorLogCountTotalService;

/**
 * 业务模块-实时监控 服务类
 * 
 * 
 */
public class SysModelingBehaviorLogCountTotalServiceImp extends ExtendDataServiceImp implements ISysModelingBehaviorLogCountTotalService {

}
