/*
 * Declares the scheduled-job service contract: core inner service and system init bean, plus
 * enabling or disabling jobs by id, rescheduling every job, and building a locale-specific
 * workbook.
 */
package com.selnotix.kmss.sys.quartz.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.common.service.IKmssSystemInitBean;
import com.selnotix.kmss.util.excel.WorkBook;

import java.util.Locale;

public interface ISysQuartzJobService extends IBaseCoreInnerService,
		IKmssSystemInitBean {

	public void chgEnabled(String[] ids, boolean enabled) throws Exception;

	/**
	 * 重新安排所有定时任务
	 */
	public void rescheduleAll();

	public WorkBook buildWorkBook(Locale locale)
			throws Exception;

}
