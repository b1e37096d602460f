/*
 * Keeps supervision module settings as string values read and written through the base config's
 * getValue and setValue, and edited on the page that getJSPUrl returns. The task-field and
 * feedback switches default to "true" and store that default the first time they are read while
 * unset. sysUnitEnable only reports "true" and does not store it.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.StringUtil;

public class KmSuperviseParamConfig extends BaseAppConfig {

	public KmSuperviseParamConfig() throws Exception {
		super();
	}

	public String getJSPUrl() {
		return "/km/supervise/km_supervise_warn_config/kmSuperviseParamConfig_edit.jsp";
	}

	/**
	 * 任务自定义字段开启开关，未配置时写入并返回 true
	 */
	public String getTaskFieldEnable() {
		String taskFieldEnable = getValue("taskFieldEnable");
		if (StringUtil.isNull(taskFieldEnable)) {
			// Stores the default and reads it back: with nothing stored, the call writes "true"
			// and returns what getValue now gives.
			setTaskFieldEnable(String.valueOf(true));
			taskFieldEnable = getValue("taskFieldEnable");
		}
		return taskFieldEnable;

	}

	public void setTaskFieldEnable(String taskFieldEnable) {
		setValue("taskFieldEnable", taskFieldEnable);
	}

	/**
	 * 任务反馈开启开关，未配置时写入并返回 true
	 */
	public String getFeedbackEnable() {
		String feedbackEnable = getValue("feedbackEnable");
		if (StringUtil.isNull(feedbackEnable)) {
			// Same write-then-reread default as the task-field switch, so after the first read
			// this key has a stored value.
			setFeedbackEnable(String.valueOf(true));
			feedbackEnable = getValue("feedbackEnable");
		}
		return feedbackEnable;

	}

	public void setFeedbackEnable(String feedbackEnable) {
		setValue("feedbackEnable", feedbackEnable);
	}

	/**
	 * sysUnitEnable 开关，未配置时返回 true（不写入配置）
	 */
	public String getSysUnitEnable() {
		String sysUnitEnable = getValue("sysUnitEnable");
		if (StringUtil.isNull(sysUnitEnable)) {
			// Unlike the two switches above, this default is not stored, so the setting stays
			// unset until setSysUnitEnable is called.
			sysUnitEnable = Boolean.TRUE.toString();
		}
		return sysUnitEnable;
	}

	public void setSysUnitEnable(String sysUnitEnable) {
		setValue("sysUnitEnable", sysUnitEnable);
	}
}
