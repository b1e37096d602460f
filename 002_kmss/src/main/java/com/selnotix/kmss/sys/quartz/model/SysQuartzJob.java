/*
 * Scheduled-job entity holding the target service and method, cron expression, next run time, run
 * type and server, and enabled, required and system flags. Getters for the flags and run type
 * replace null with a default and store it. recalculateFields pushes disabled jobs a century out
 * and keeps a server only for run type 2, which is how SysQuartzJobDaoImp splits jobs between the
 * default executor (type 4) and named servers.
 */
package com.selnotix.kmss.sys.quartz.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.quartz.SysQuartzConstant;
import com.selnotix.kmss.sys.quartz.forms.SysQuartzJobForm;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 调度器对象
 */
public class SysQuartzJob extends BaseCoreInnerModel implements Serializable,
		SysQuartzConstant {

	private static final long serialVersionUID = 1964293638568261801L;

	private String fdSubject;

	private String fdTitle;

	private String fdTitlePinyin;

	private String fdJobService;

	private String fdJobMethod;

	private String fdCronExpression;

	private Boolean fdEnabled;
	
	private Boolean fdIsSysJob;  //是否为内置任务

	private Integer fdRunType;

	private String fdDescription;

	private String fdRunServer;

	/**
	 * Next due time; SysQuartzJobDaoImp compares it with its start time and a two-hour horizon.
	 */
	private Date fdRunTime;

	private String fdLink;

	private String fdParameter;
	
	private Boolean fdRequired;

	private String fdSyncKey;  // 任务同步标识key

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	public String getFdTitle() {
		return fdTitle;
	}

	public void setFdTitle(String fdTitle) {
		this.fdTitle = fdTitle;
	}

	public String getFdTitlePinyin() {
		return fdTitlePinyin;
	}

	public void setFdTitlePinyin(String fdTitlePinyin) {
		this.fdTitlePinyin = fdTitlePinyin;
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

	public String getFdCronExpression() {
		return fdCronExpression;
	}

	public void setFdCronExpression(String fdCronExpression) {
		this.fdCronExpression = fdCronExpression;
	}

	public Boolean getFdEnabled() {
		// Unset means enabled, and the default is written back into the field, so a read changes
		// the object's state.
		if (fdEnabled == null) {
			fdEnabled = Boolean.TRUE;
		}
		return fdEnabled;
	}

	public void setFdEnabled(Boolean fdEnabled) {
		this.fdEnabled = fdEnabled;
	}
	public Boolean getFdIsSysJob() {
		if (fdIsSysJob == null) {
			fdIsSysJob = Boolean.FALSE;
		}
		return fdIsSysJob;
	}

	public void setFdIsSysJob(Boolean fdIsSysJob) {
		this.fdIsSysJob = fdIsSysJob;
	}


	public Integer getFdRunType() {
		// Null reads as run type 4, the same value recalculateFields assigns to every job not kept
		// as type 2.
		if (fdRunType == null) {
			fdRunType = 4;
		}
		return fdRunType;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public void setFdRunType(Integer fdRunType) {
		this.fdRunType = fdRunType;
	}

	public String getFdRunServer() {
		return fdRunServer;
	}

	public void setFdRunServer(String fdRunServer) {
		this.fdRunServer = fdRunServer;
	}

	public Date getFdRunTime() {
		return fdRunTime;
	}

	public void setFdRunTime(Date fdRunTime) {
		this.fdRunTime = fdRunTime;
	}

	public String getFdLink() {
		return fdLink;
	}

	public void setFdLink(String fdLink) {
		this.fdLink = fdLink;
	}

	public String getFdParameter() {
		return fdParameter;
	}

	public void setFdParameter(String fdParameter) {
		this.fdParameter = fdParameter;
	}

	public Boolean getFdRequired() {
		if (fdRequired == null) {
			fdRequired = Boolean.FALSE;
		}
		return fdRequired;
	}

	public void setFdRequired(Boolean fdRequired) {
		this.fdRequired = fdRequired;
	}

	public String getFdSyncKey() {
		return fdSyncKey;
	}

	public void setFdSyncKey(String fdSyncKey) {
		this.fdSyncKey = fdSyncKey;
	}

	/** 同步标识key + 类名 + 方法名 */
	public boolean isSyncJob(SysQuartzJob job) {
		// Two jobs count as the same sync job only when service, method and sync key all match;
		// subject, cron expression and run time are ignored.
		if (ObjectUtil.equals(getFdJobService(), job.getFdJobService(), false)
				&& ObjectUtil.equals(getFdJobMethod(), job.getFdJobMethod(), false)
				&& ObjectUtil.equals(getFdSyncKey(), job.getFdSyncKey(), false)) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public Class<?> getFormClass() {
		return SysQuartzJobForm.class;
	}

	@Override
	public void recalculateFields() {
		super.recalculateFields();
		// 3,153,600,000,000 ms is 100 × 365 days, moving a disabled job's run time far past any
		// query window; unboxing cannot hit null because getFdEnabled fills in a default.
		if (!getFdEnabled()) {
			// 将fdEnabled设置为false时，将下次运行时间置为当前时间的100年后
			setFdRunTime(new Date(System.currentTimeMillis() + 3153600000000L));
		}
		// 只有指定了运行服务器的runType=2保留，其余都置为默认运行方式
		if (getFdRunType().intValue() == 2) {
			// Example: type 2 with server "a" is kept; type 2 without a server, or type 3 with any
			// server, becomes type 4 with no server.
			if (StringUtil.isNull(getFdRunServer())) {
				setFdRunType(4);
				setFdRunServer(null);
			}
		} else {
			setFdRunType(4);
			setFdRunServer(null);
		}
	}

}
