package com.selnotix.kmss.sys.modeling.base.monitor.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.monitor.service.ISysModelingBehaviorLogConsumeTotalTaskService;

/**
 * 业务模块-实时监控（行为日志浮动量汇总任务） 服务类
 * 
 * 
 */
public class SysModelingBehaviorLogConsumeTotalTaskServiceImp extends ExtendDataServiceImp implements ISysModelingBehaviorLogConsumeTotalTaskService {

}
