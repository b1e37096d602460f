/*
 * Holds the meeting module's settings as string key/value pairs in the inherited app-config store,
 * read and written through getValue and setValue. The constructor fills defaults for unShow,
 * feedbackViewPerson and summaryNotifyPerson. Some getters supply a default when read:
 * getUseCyclicity and getImissiveSummaryEnable only return it, while getUseClodMng also stores it.
 * getJSPUrl and getModelDesc give the settings page path and the module's display name.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;

/**
 * 会议管理配置信息
 *
 */
public class KmImeetingConfig extends BaseAppConfig {

	/**
	 * Cloud switch values stored under useClodMng: "2" enables it, and "1" disables it and is the
	 * default.
	 */
	private static final String USE_CLOUD_ON = "2";
	private static final String USE_CLOUD_OFF = "1";

	/**
	 * Codes for the cyclic-use scope stored under useCyclicity.
	 */
	private static final String USE_CYCLICITY_NO = "1";
	private static final String USE_CYCLICITY_ALL = "2";
	private static final String USE_CYCLICITY_OTHER = "3";

	/**
	 * Defaults are applied at construction, so a freshly built config already carries them; the
	 * data map is fetched once and reused for both key checks.
	 */
	public KmImeetingConfig() throws Exception {
		if (StringUtil.isNull(getUnShow())) {
			setUnShow("true");// 默认开启
		}
		Map<String, String> dataMap = getDataMap();
		// A default is written only when the key is absent from the data map and the value is null
		// or empty, so a key saved with an empty value stays empty; unShow is checked by value
		// alone and becomes "true" whenever it is empty.
		if (!dataMap.containsKey("feedbackViewPerson")
				&& StringUtil.isNull(getFeedbackViewPerson())) {
			setFeedbackViewPerson("1;2;3");
		}

		// 会议纪要知会默认值
		if (!dataMap.containsKey("summaryNotifyPerson")
				&& StringUtil.isNull(getSummaryNotifyPerson())) {
			setSummaryNotifyPerson("1;2;3;4;5;6");
		}
	}

	public String getSummaryNotifyPerson() {
		return getValue("summaryNotifyPerson");
	}

	public void setSummaryNotifyPerson(String summaryNotifyPerson) {
		setValue("summaryNotifyPerson", summaryNotifyPerson);
	}

	public String getUnShow() {
		return getValue("unShow");
	}

	public void setUnShow(String unShow) {
		this.setValue("unShow", unShow);
	}

	public String getJSPUrl() {
		return "/km/imeeting/km_imeeting_config/kmImeetingConfig.jsp";
	}

	public String getSetICS() {
		return getValue("setICS");
	}

	public void setSetICS(String setICS) {
		this.setValue("setICS", setICS);
	}

	/**
	 * 结果反馈可阅读人
	 */
	public String getFeedbackViewPerson() {
		return getValue("feedbackViewPerson");
	}

	public void setFeedbackViewPerson(String feedbackViewPerson) {
		this.setValue("feedbackViewPerson", feedbackViewPerson);
	}

	/**
	 * 循环使用：1：不启用，2：全部，3：其他；为空时默认1
	 */
	public String getUseCyclicity() {
		// A missing or empty value reads as "1" (not enabled) without being written back, so the
		// map still lacks the key.
		String useCyclicity = getValue("useCyclicity");
		if (StringUtil.isNull(useCyclicity)) {
			useCyclicity = USE_CYCLICITY_NO;
		}
		return useCyclicity;
	}

	public void setUseCyclicity(String useCyclicity) {
		this.setValue("useCyclicity", useCyclicity);
	}

	/* 循环使用人员名称 */
	public String getUseCyclicityPersonName() {
		return getValue("useCyclicityPersonName");
	}

	public void setUseCyclicityPersonName(String useCyclicityPersonName) {
		this.setValue("useCyclicityPersonName", useCyclicityPersonName);
	}

	/* 循环使用人员id */
	public String getUseCyclicityPersonId() {
		return getValue("useCyclicityPersonId");
	}

	public void setUseCyclicityPersonId(String useCyclicityPersonId) {
		this.setValue("useCyclicityPersonId", useCyclicityPersonId);
	}

	/* 云管理开关：2：启用，1：不启用 */
	public String getUseClodMng() {
		// Unlike the other defaulting getters, this one stores "1" into the config when the value
		// is empty, so a read changes the data, and the return reads the stored value again.
		String useClodMng = getValue("useClodMng");
		if (StringUtil.isNull(useClodMng)) {
			this.setValue("useClodMng", USE_CLOUD_OFF);// 默认关闭
		}
		return this.getValue("useClodMng");
	}

	public void setUseClodMng(String useClodMng) {
		this.setValue("useClodMng", useClodMng);
	}

	// 会议纪要是否开启
	public String getImissiveSummaryEnable() {
		// A missing or empty value reads as "true", which is returned but not stored.
		String imissiveSummaryEnable = getValue("imissiveSummaryEnable");
		if (StringUtil.isNull(imissiveSummaryEnable)) {
			imissiveSummaryEnable = Boolean.TRUE.toString();// 默认开启
		}

		return imissiveSummaryEnable;
	}

	public void setImissiveSummaryEnable(String imissiveSummaryEnable) {
		setValue("imissiveSummaryEnable", imissiveSummaryEnable);
	}

	/**
	 * 获取模块描述
	 */
	@Override
	public String getModelDesc() {
		return ResourceUtil.getString("km-imeeting:appConfig.KmImeetingConfig");
	}
}
