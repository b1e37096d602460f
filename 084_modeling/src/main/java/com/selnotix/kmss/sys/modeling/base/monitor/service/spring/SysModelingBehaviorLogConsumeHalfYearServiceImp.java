package com.selnotix.kmss.sys.modeling.base.monitor.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.monitor.service.ISysModelingBehaviorLogConsumeHalfYearService;

/**
 * 业务模块-实时监控（行为日志浮动量最近半年） 服务类
 * 
 * 
 */
public class SysModelingBehaviorLogConsumeHalfYearServiceImp extends ExtendDataServiceImp implements ISysModelingBehaviorLogConsumeHalfYearService {

}
