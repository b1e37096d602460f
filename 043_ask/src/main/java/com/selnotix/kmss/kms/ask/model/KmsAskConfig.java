/*
 * Holds ask module settings in the application configuration store. Each getter and setter reads
 * or writes a string value under a key matching its property name, and getJSPUrl returns the edit
 * page.
 */
package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

/**
 * 知识堂模块配置表单
 * 
 */
public class KmsAskConfig extends BaseAppConfig {

	public KmsAskConfig() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return "/kms/ask/kms_ask_config/kmsAskConfig_edit.jsp";
	}

	/**
	 * 基数均值
	 */
	public String getFdDayBase() {
		// Values are stored as strings, so callers must parse numeric settings such as this base
		// value themselves.
		return getValue("fdDayBase" );
	}
	public void setFdDayBase( String fdDayBase) {
		setValue("fdDayBase" ,fdDayBase );
	}
	
	/**
	 * 告警值
	 */
	public String getFdDayWarn() {
		return getValue("fdDayWarn" );
	}
	public void setFdDayWarn( String fdDayWarn) {
		setValue("fdDayWarn" ,fdDayWarn );
	}
	/**
	 * 是否相同岗位人员转发
	 */
	public String getFdSamePost() {
		return getValue("fdSamePost" );
	}
	public void setFdSamePost( String fdSamePost) {
		setValue("fdSamePost" ,fdSamePost );
	}
	/**
	 * 转人数
	 */
	public String getFdIntroduceNum() {
		return getValue("fdIntroduceNum" );
	}
	public void setFdIntroduceNum( String fdIntroduceNum) {
		setValue("fdIntroduceNum" ,fdIntroduceNum );
	}
	/*
	 * 加积分功能
	 */
	public String getFdTopScore() {
		return getValue("fdTopScore");
	}
	public void setFdTopScore(String fdTopScore) {
		setValue("fdTopScore",fdTopScore);
	}
}
