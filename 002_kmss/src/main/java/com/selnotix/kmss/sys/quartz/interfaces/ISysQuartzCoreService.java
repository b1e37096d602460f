package com.selnotix.kmss.sys.quartz.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.ICoreOuterService;

/**
 * 定时调度框架 接口封装
 * 
 */
public interface ISysQuartzCoreService extends ICoreOuterService {

	/**
	 * 保存内部模块的定时任务信息
	 */
	public void saveScheduler(ISysQuartzModelContext quartzModelContext,
			ISysQuartzModel mainModel) throws Exception;

	/**
	 *  保存界面上的定时任务信息
	 */
	public void addScheduler(ISysQuartzModelContext quartzModelContext,
			ISysQuartzModel mainModel) throws Exception;

	
	/**
	 * 移除定时任务
	 * 
	 * @param mainModel
	 *            模块主文档对象
	 * @param fdKey
	 *            定时任务key
	 * @throws Exception
	 */
	public void delete(IBaseModel mainModel, String fdKey) throws Exception;
}
