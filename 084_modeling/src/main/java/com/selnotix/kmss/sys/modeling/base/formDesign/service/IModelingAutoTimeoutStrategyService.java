/*
 * Declares the auto-timeout strategy service: saving its settings from a web request, two
 * scheduled jobs driven by a Quartz job context, and two boolean checks, one on a model form and
 * one on a stored model.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.service.IBaseCheckDeteleService;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainForm;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import javax.servlet.http.HttpServletRequest;

public interface IModelingAutoTimeoutStrategyService extends IExtendDataService,IBaseCheckDeteleService {
    /**
     * Takes the raw servlet request, so implementations read the submitted settings from it
     * directly.
     */
    void save(HttpServletRequest request) throws Exception;

    void doTimerJob(SysQuartzJobContext jobContext) throws Exception;
	/**
	 * 重复提醒定时任务
	 * @param jobContext
	 * @throws Exception
	 */
	void doRepeatRemindTimerJob(SysQuartzJobContext jobContext) throws Exception;
	/**
	 * 校验无代办提醒配置是否为必填
	 * @param modelingAppModel
	 * @throws Exception
	 */
	boolean checkAutoTimeoutStrategy(ModelingAppModelMainForm modelingAppModel) throws Exception;
	/**
	 * 校验是否有流程节点是使用提醒配置的
	 * @param appModlingMain
	 */
	boolean checkDelNotify(ModelingAppModelMain appModlingMain) throws Exception;
}
