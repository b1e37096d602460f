package com.selnotix.kmss.sys.modeling.base.monitor.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 业务模块-实时监控（行为日志浮动量最近一月） 服务类
 * 
 * 
 */
public interface  ISysModelingBehaviorLogConsumeMonthService extends IExtendDataService {

}
