/*
 * Declares the scheduled-job entry point that batch-updates the template cache from a quartz job
 * context.
 */
package com.selnotix.kmss.sys.lbpmperson.service;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public interface ILbpmPersonQuartzService {

	/**
	 * 批量更新模板缓存
	 */
	void batchUpdateTemplateCache(SysQuartzJobContext context) throws Exception;

}
