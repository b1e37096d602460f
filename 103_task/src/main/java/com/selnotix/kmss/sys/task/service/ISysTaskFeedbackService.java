/*
 * Declares lookups of a task's latest feedback, either as a SysTaskFeedback entity or as progress
 * text, and two addFeedbackBackgroud variants.
 */
package com.selnotix.kmss.sys.task.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.task.model.SysTaskFeedback;
import com.selnotix.kmss.sys.task.model.SysTaskMain;

/**
 * 任务反馈 服务类
 */
public interface ISysTaskFeedbackService extends IBaseService {

	/***
	 * 获取任务的最新进展信息
	 * 
	 * @return
	 */
	String getLastFeedbackProgress(SysTaskMain mainTask) throws Exception;

	SysTaskFeedback getLastFeedback(SysTaskMain mainTask) throws Exception;

	public void addFeedbackBackgroud(SysTaskMain main) throws Exception;

	/**
	 * Same operation as the overload above, but it also receives the RequestContext.
	 */
	public void addFeedbackBackgroud(SysTaskMain main, RequestContext requestContext) throws Exception;
}
