/*
 * Holds the text fields of a scheduled-job edit page and says how they map onto the SysQuartzJob
 * model. reset clears each field before the parent's reset. getToModelPropertyMap builds one
 * conversion map from the parent's map, shared by every instance, with fdIsSysJob skipped and
 * fdRunTime parsed as a date-time.
 */
package com.selnotix.kmss.sys.quartz.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 定时任务表单
 */
public class SysQuartzJobForm extends ExtendForm {

	/**
	 * Built on first use and then reused by all forms of this class; volatile makes the map
	 * assigned by one thread visible to the others, complete.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	/**
	 * 任务名称
	 */
	private String fdSubject;

	/**
	 * 执行的Bean
	 */
	private String fdJobService;

	/**
	 * 执行的方法
	 */
	private String fdJobMethod;

	/**
	 * 参数
	 */
	private String fdParameter;

	/**
	 * cron表达式
	 */
	private String fdCronExpression;

	/**
	 * 是否启用
	 */
	private String fdEnabled;

	/**
	 * 是否内置任务
	 */
	private String fdIsSysJob;

	/**
	 * 是否必须启用
	 */
	private String fdRequired;

	/**
	 * 运行方式
	 */
	private String fdRunType;

	/**
	 * 运行的服务器
	 */
	private String fdRunServer;

	/**
	 * 下次运行时间
	 */
	private String fdRunTime;

	/**
	 * 相关链接
	 */
	private String fdLink;

	/**
	 * 说明
	 */
	private String fdDescription;

	/**
	 * Each of the thirteen fields is set to null before the parent resets its own state, so a new
	 * field needs a line here as well.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdSubject = null;
		fdJobService = null;
		fdJobMethod = null;
		fdParameter = null;
		fdCronExpression = null;
		fdEnabled = null;
		fdIsSysJob = null;
		fdRequired = null;
		fdRunType = null;
		fdRunServer = null;
		fdRunTime = null;
		fdLink = null;
		fdDescription = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<SysQuartzJob> getModelClass() {
		return SysQuartzJob.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Two threads may both find it null and each build a map; the map is filled in a local
		// variable and assigned only when complete, so no reader sees it half-built.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Copies the parent's entries, so the changes below stay out of the parent's map.
			map.putAll(super.getToModelPropertyMap());
			// 是否内置任务不能从页面修改
			map.addNoConvertProperty("fdIsSysJob");
			// Replaces any entry the parent had for fdRunTime with a convertor set to the datetime
			// type.
			map.put("fdRunTime",
					new FormConvertor_Common("fdRunTime").setDateTimeType("datetime"));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	public String getFdJobService() {
		return fdJobService;
	}

	public void setFdJobService(String fdJobService) {
		this.fdJobService = fdJobService;
	}

	public String getFdJobMethod() {
		return fdJobMethod;
	}

	public void setFdJobMethod(String fdJobMethod) {
		this.fdJobMethod = fdJobMethod;
	}

	public String getFdParameter() {
		return fdParameter;
	}

	public void setFdParameter(String fdParameter) {
		this.fdParameter = fdParameter;
	}

	public String getFdCronExpression() {
		return fdCronExpression;
	}

	public void setFdCronExpression(String fdCronExpression) {
		this.fdCronExpression = fdCronExpression;
	}

	public String getFdEnabled() {
		return fdEnabled;
	}

	public void setFdEnabled(String fdEnabled) {
		this.fdEnabled = fdEnabled;
	}

	public String getFdIsSysJob() {
		return fdIsSysJob;
	}

	/**
	 * Still bound from the request, but the property map keeps it from reaching the model.
	 */
	public void setFdIsSysJob(String fdIsSysJob) {
		this.fdIsSysJob = fdIsSysJob;
	}

	public String getFdRequired() {
		return fdRequired;
	}

	public void setFdRequired(String fdRequired) {
		this.fdRequired = fdRequired;
	}

	public String getFdRunType() {
		return fdRunType;
	}

	public void setFdRunType(String fdRunType) {
		this.fdRunType = fdRunType;
	}

	public String getFdRunServer() {
		return fdRunServer;
	}

	public void setFdRunServer(String fdRunServer) {
		this.fdRunServer = fdRunServer;
	}

	public String getFdRunTime() {
		return fdRunTime;
	}

	public void setFdRunTime(String fdRunTime) {
		this.fdRunTime = fdRunTime;
	}

	public String getFdLink() {
		return fdLink;
	}

	public void setFdLink(String fdLink) {
		this.fdLink = fdLink;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

}
