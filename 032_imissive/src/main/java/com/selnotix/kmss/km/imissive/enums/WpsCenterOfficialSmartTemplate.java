/*
 * Lists the preinstalled templates for centre-layout official documents. Each constant pairs a
 * short lowercase code with a message resource key. In all nineteen constants the key is
 * "km-imissive:preInstallTemplate." followed by that same code. Both values are final and set only
 * by the constructor, so the enum is read-only.
 */
package com.selnotix.kmss.km.imissive.enums;

/**
 * 中心版式公文 预安装模板枚举
 *
 */
public enum WpsCenterOfficialSmartTemplate {

	ANNOUNCEMENT_DS_LS1("announcement_ds_ls1",
			"km-imissive:preInstallTemplate.announcement_ds_ls1"),

	APPROVAL_DS_SS1("approval_ds_ss1",
			"km-imissive:preInstallTemplate.approval_ds_ss1"),

	/**
	 * The code "blanktext" has no underscore, unlike the constant name; the resource key follows
	 * the code, not the constant name.
	 */
	BLANK_TEXT("blanktext", "km-imissive:preInstallTemplate.blanktext"),

	BULLETIN_DS_1SEAL("bulletin_ds_1seal",
			"km-imissive:preInstallTemplate.bulletin_ds_1seal"),

	COMMUNIQUE_DS_LS1("communique_ds_ls1",
			"km-imissive:preInstallTemplate.communique_ds_ls1"),

	CONSULT_US_5SEALS("consult_us_5seals",
			"km-imissive:preInstallTemplate.consult_us_5seals"),

	DECISION_DS_5SEALS("decision_ds_5seals",
			"km-imissive:preInstallTemplate.decision_ds_5seals"),

	LETTER("letter", "km-imissive:preInstallTemplate.letter"),

	MOTION_US_PS("motion_us_ps", "km-imissive:preInstallTemplate.motion_us_ps"),

	NOTICE_DS_LS1_HT("notice_ds_ls1_ht",
			"km-imissive:preInstallTemplate.notice_ds_ls1_ht"),

	NOTIFICATION_DS_SS1_ATCM("notification_ds_ss1_atcm",
			"km-imissive:preInstallTemplate.notification_ds_ss1_atcm"),

	OPINION_DS_SS1("opinion_ds_ss1",
			"km-imissive:preInstallTemplate.opinion_ds_ss1"),

	ORDER("order", "km-imissive:preInstallTemplate.order"),

	REFERRAL_US_1SEAL("referral_us_1seal",
			"km-imissive:preInstallTemplate.referral_us_1seal"),

	REPORT_US_LS1("report_us_ls1", "km-imissive:preInstallTemplate.report_us_ls1"),

	REPORT_US_SS1("report_us_ss1", "km-imissive:preInstallTemplate.report_us_ss1"),

	REPORT_US_SS2("report_us_ss2", "km-imissive:preInstallTemplate.report_us_ss2"),

	RESOLUTION_DS_SS3("resolution_ds_ss3",
			"km-imissive:preInstallTemplate.resolution_ds_ss3"),

	SUMMARY("summary", "km-imissive:preInstallTemplate.summary");

    /**
     * 缩写
     */
    private final String code;

    /**
     * 语言对应 key
     */
    private final String resourceKey;

    /**
     * Stores both values exactly as given. Adding a constant needs both strings, and its key
     * should keep the prefix-plus-code pattern the other entries share.
     */
    WpsCenterOfficialSmartTemplate(String code, String resourceKey) {
        this.code = code;
        this.resourceKey = resourceKey;
    }

    /**
     * Returns the short code, the value to compare when matching stored data to a constant.
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the full key string, including its "km-imissive:" prefix, for resolving the
     * template's display text.
     */
    public String getResourceKey() {
        return resourceKey;
    }

}
