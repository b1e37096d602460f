/*
 * Holds sensitive-word and deserialization settings as string entries in the inherited data map.
 * The whitelist and blacklist getters always put the built-in defaults first and append
 * administrator entries after a ';', so configuration can only add entries, never remove the
 * defaults. Saving raises the static SensitiveWordCheckUtil.isNeedAcquire flag before delegating
 * to the parent save.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.profile.util.SensitiveWordCheckUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysCommonSensitiveConfig extends BaseAppConfig {

	private static final Log logger = LogFactory
			.getLog(SysCommonSensitiveConfig.class);

	/**
	 * ";"-separated entries. Most are exact class names; the last is a regular expression matching
	 * any class in a model or form package under com.selnotix.kmss.
	 */
	private static final String DEFAULT_WHITE_LIST = "java.util.HashMap;java.util.ArrayList;java.util.Date;java.math.BigDecimal;java.sql.Timestamp;com\\.selnotix\\.kmss\\..*\\.(model|form)\\..*";

	/**
	 * ";"-separated names that getFormulaDeserializeBlacklist always returns ahead of any
	 * configured entries.
	 */
	private static final String DEFAULT_BLACK_LIST = "Reader;read;Writer;write;Socket;Thread;ThreadLocal;HttpRequest;ClassLoader;Serializable";

	public SysCommonSensitiveConfig() throws Exception {
		super();
	}

	/**
	 * Logs and swallows a constructor exception, so it returns null in that case and callers must
	 * check for it.
	 */
	public static SysCommonSensitiveConfig newInstance() {
		SysCommonSensitiveConfig config = null;
		try {
			config = new SysCommonSensitiveConfig();
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return config;
	}

	public String getIsSensitiveCheck() {
		String isSensitiveCheck = getValue("isSensitiveCheck");
		// Only a null value falls back to "false"; any stored string is returned unchanged.
		return isSensitiveCheck == null ? "false" : isSensitiveCheck;
	}

	public void setIsSensitiveCheck(String isSensitiveCheck) {
		this.setValue("isSensitiveCheck", isSensitiveCheck);
	}

	public String getFdXmlDeserializeWhitelist() {
		String whiteList = getValue("fdXmlDeserializeWhitelist");
		if (StringUtil.isNull(whiteList)) {
			return DEFAULT_WHITE_LIST;
		} else {
			// The configured part is appended, never substituted. For example, a stored
			// "com.example.Foo" yields DEFAULT_WHITE_LIST + ";com.example.Foo".
			return DEFAULT_WHITE_LIST + ";" + whiteList;
		}
	}

	public void setFdXmlDeserializeWhitelist(String fdXmlDeserializeWhitelist) {
		this.setValue("fdXmlDeserializeWhitelist", fdXmlDeserializeWhitelist);
	}

	public String getFormulaDeserializeBlacklist() {
		String blackList = getValue("formulaDeserializeBlacklist");
		if (StringUtil.isNull(blackList)) {
			return DEFAULT_BLACK_LIST;
		} else {
			// Same layering as the whitelist: built-in names first, then the configured ones after
			// a ';'.
			return DEFAULT_BLACK_LIST + ";" + blackList;
		}
	}

	public void setFormulaDeserializeBlacklist(String formulaDeserializeBlacklist) {
		this.setValue("formulaDeserializeBlacklist", formulaDeserializeBlacklist);
	}

	public String getIsNeedAcquire() {
		String isNeedAcquire = getValue("isNeedAcquire");
		// Like getIsSensitiveCheck, only a missing (null) entry defaults to "false".
		return isNeedAcquire == null ? "false" : isNeedAcquire;
	}

	public void setIsNeedAcquire(String isNeedAcquire) {
		this.setValue("isNeedAcquire", isNeedAcquire);
	}

	@Override
	public String getValue(String name) {
		// Reads straight from the inherited data map that setValue writes.
		return getDataMap().get(name);
	}

	@Override
	public void setValue(String name, String value) {
		getDataMap().put(name, value);
	}

	@Override
	public String getJSPUrl() {
		return "/sys/profile/maintenance/common_sensitive_config.jsp";
	}

	public void setXformRelevanceEnable(String xformRelevanceEnable) {
		this.setValue("xformRelevanceEnable", xformRelevanceEnable);
	}

	public String getXformRelevanceEnable() {
		String xformRelevanceEnable = this.getValue("xformRelevanceEnable");
		if (StringUtil.isNull(xformRelevanceEnable)) {
			xformRelevanceEnable = "false";
		}
		return xformRelevanceEnable;
	}

	public void setCustomLoginTemplateEnable(String customLoginTemplateEnable) {
		this.setValue("customLoginTemplateEnable", customLoginTemplateEnable);
	}

	public String getCustomLoginTemplateEnable() {
		String customLoginTemplateEnable = this
				.getValue("customLoginTemplateEnable");
		if (StringUtil.isNull(customLoginTemplateEnable)) {
			// Unlike the other switches here, this one falls back to "true".
			customLoginTemplateEnable = "true";
		}
		return customLoginTemplateEnable;
	}

	public String getFdSensitiveWord() {
		// Returned raw with no fallback; the value is not parsed here.
		return this.getValue("fdSensitiveWord");
	}

	@Override
	public String getModelDesc() {
		return ResourceUtil.getString("sys-profile:appConfig.SysCommonSensitiveConfig");
	}

	@Override
	public void save() throws Exception {
		// The static flag is set before the parent save, so it is raised even if that save then
		// throws.
		SensitiveWordCheckUtil.isNeedAcquire = "true";
		super.save();
	}

	public boolean getSpecialSearchEnable() {
		String specialSearchEnable = this.getValue("specialSearchEnable");
		// True only for the exact text "true"; a missing entry or any other text gives false.
		return "true".equals(specialSearchEnable);
	}

	public void setSpecialSearchEnable(String specialSearchEnable) {
		this.setValue("specialSearchEnable", specialSearchEnable);
	}
}
