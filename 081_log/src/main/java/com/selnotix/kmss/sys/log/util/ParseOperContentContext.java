/*
 * Holds the settings and result map for rendering one model's operation-log content. The
 * package-private constructor stores the model name, dictionary, log type and show type, starts an
 * empty result map, and derives the two hide flags once through initHide. Later calls to
 * setShowType or setLogType do not recompute those flags. Parsers read the flags and dictionaries
 * to decide what goes into showContent, and can consult sourceContent for other raw field values.
 */
package com.selnotix.kmss.sys.log.util;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据解析上下文提供类，用户不同日志模型数据解释目标返回数据不同
 */
public class ParseOperContentContext {

	/**
	 * Log types that initHide checks when the show type is not debug or non-tripartite.
	 */
	public static String LOGTYPE_ORG = "org";
	public static String LOGTYPE_ROLE = "role";
	public static String LOGTYPE_AUDIT = "audit";
	public static String LOGTYPE_GENERAL = "general";

	/**
	 * Show types; debug and non-tripartite show everything, and any other value hides inessential
	 * information.
	 */
	public static String SHOWTYPE_LOGDEBUG = "logdebug";
	public static String SHOWTYPE_TRIPARTITE = "tripartite";
	public static String SHOWTYPE_NONTRIPARTITE = "nonTripartite";

	/**
	 * 参数变更记录所属模块
	 */
	private String logModelName;
	/**
	 * 参数变更记录所属模块数据字典
	 */
	private SysDictModel modelDict;
	/**
	 * 参数变更记录所属模块参数的数据字典
	 */
	private SysDictCommonProperty fieldDict;

	/**
	 * 是否隐藏非必要信息
	 */
	private boolean isHideInessential;

	/**
	 * 是否隐藏新旧值
	 */
	private boolean isHideValue;

	/**
	 * 记录类型
	 */
	private String logType;

	/**
	 * 展示类型，如系统默认，系统调试等
	 */
	private String showType;

	/**
	 * 原始值Map，如需引用其他字段值，则提供直接原始值
	 */
	private Map<String, Object> sourceContent;

	/**
	 * 最终返回值
	 */
	private Map<String, Object> showContent;

	/**
	 * 是否使用一般匹配
	 */
	private boolean isMechsCurrently;

	ParseOperContentContext(final String logModelName,
			final SysDictModel modelDict, final String logType,
			final String showType) {
		this.logModelName = logModelName;
		this.modelDict = modelDict;
		this.logType = logType;
		this.showType = showType;
		this.showContent = new HashMap<String, Object>();
		this.isMechsCurrently = false;
		initHide();
	}

	// 根据日志展示类型和记录类型初始化隐藏设置
	private void initHide() {
		String showType = this.getShowType();
		String logType = this.getLogType();
		// 一般默认初始为最大隐讳值
		boolean hideValue = true;
		boolean hideInessential = true;
		if (SHOWTYPE_LOGDEBUG.equals(showType)) {
			// 如果为调试日志,不隐藏
			hideInessential = false;
			hideValue = false;
		} else if (SHOWTYPE_NONTRIPARTITE.equals(showType)) {
			// 非三员模式，不隐藏
			hideInessential = false;
			hideValue = false;
		} else {
			// 其他展示类型，根据记录类型判断
			hideInessential = true;
			// 如果为组织架构，不隐藏
			if (ParseOperContentContext.LOGTYPE_ORG.equals(logType)) {
				hideValue = false;
			} else if (ParseOperContentContext.LOGTYPE_ROLE.equals(logType)) {
				// 如果为角色变更，不隐藏
				hideValue = false;
			} else if (ParseOperContentContext.LOGTYPE_AUDIT.equals(logType)) {
				// 审计日志，不隐藏
				hideValue = false;
			} else if (ParseOperContentContext.LOGTYPE_GENERAL.equals(logType)) {
				// 一般记录默认隐藏
				hideValue = true;
			}
		}
		this.setHideInessential(hideInessential);
		this.setHideValue(hideValue);
	}

	public void setHideValue(boolean isHideValue) {
		this.isHideValue = isHideValue;
	}

	public boolean isHideValue() {
		return isHideValue;
	}

	public void setHideInessential(boolean isHideInessential) {
		this.isHideInessential = isHideInessential;
	}

	public boolean isHideInessential() {
		return isHideInessential;
	}

	public void setModelDict(SysDictModel modelDict) {
		this.modelDict = modelDict;
	}

	public SysDictModel getModelDict() {
		return modelDict;
	}

	public void setLogType(final String logType) {
		this.logType = logType;
	}

	public String getLogType() {
		return logType;
	}

	public String getLogModelName() {
		return logModelName;
	}

	public void setLogModelName(final String logModelName) {
		this.logModelName = logModelName;
	}

	public void setFieldDict(final SysDictCommonProperty fieldDict) {
		this.fieldDict = fieldDict;
	}

	public SysDictCommonProperty getFieldDict() {
		return fieldDict;
	}

	public void setShowType(final String showType) {
		this.showType = showType;
	}

	public String getShowType() {
		return showType;
	}

	public void setSourceContent(final Map<String, Object> sourceContent) {
		this.sourceContent = sourceContent;
	}

	public Map<String, Object> getSourceContent() {
		return sourceContent;
	}

	public void setShowContent(final Map<String, Object> showContent) {
		this.showContent = showContent;
	}

	public Map<String, Object> getShowContent() {
		return showContent;
	}

	public boolean isMechsCurrently() {
		return isMechsCurrently;
	}

	public void setMechsCurrently(final boolean isMechsCurrently) {
		this.isMechsCurrently = isMechsCurrently;
	}
}
