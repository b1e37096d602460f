package com.selnotix.kmss.sys.quartz.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * 定时调度框架 模块主文档定义接口
 * 
 */
public interface ISysQuartzModel extends IBaseModel {

}
