package com.selnotix.kmss.sys.quartz.interfaces;

/**
 * 定时调度框架 定时任务信息定义接口
 * 
 */
public interface ISysQuartzModelContext {
	/**
	 * 获取定时任务名称
	 */
	public String getQuartzSubject();

	/**
	 * 获取定时任务执行类
	 */
	public String getQuartzJobService();

	/**
	 * 获取定时任务执行方法
	 */
	public String getQuartzJobMethod();

	/**
	 * 获取定时任务所在模块的相对路径
	 */
	public String getQuartzLink();

	/**
	 * 获取定时任务所需的附加参数
	 */
	public String getQuartzParameter();

	/**
	 * 获取定时任务执行的cron表达式
	 */
	public String getQuartzCronExpression();
	
	/**
	 * 获取定时任务是否有效
	 */
	public Boolean getQuartzEnabled();
	
	/**
	 * 获取定时任务标识
	 */
	public String getQuartzKey();
	
	/**
	 * 获取定时任务是否为必需任务
	 */
	public Boolean getQuartzRequired();
	
	/**
	 * 获取定时任务的运行方式
	 */
	public Integer getQuartzRunType();
	
	/**
	 * 获取定时任务的同步标识
	 */
	public String getQuartzSyncKey();
}
