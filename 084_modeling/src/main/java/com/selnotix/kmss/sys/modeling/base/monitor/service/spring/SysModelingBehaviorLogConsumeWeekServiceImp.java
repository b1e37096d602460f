package com.selnotix.kmss.sys.modeling.base.monitor.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.monitor.service.ISysModelingBehaviorLogConsumeWeekService;

/**
 * 业务模块-实时监控（行为日志浮动量最近一周） 服务类
 * 
 * 
 */
public class SysModelingBehaviorLogConsumeWeekServiceImp extends ExtendDataServiceImp implements ISysModelingBehaviorLogConsumeWeekService {

}
