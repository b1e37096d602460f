/*
 * Form backing the full-text search engine settings. Each option is kept as text, including the
 * on/off switches for phrase search, auto-completion and field-score summing, plus a clear span
 * and its unit. It extends BaseForm and adds no reset logic or model mapping.
 */
package com.selnotix.kmss.sys.ftsearch.expand.forms;

import com.selnotix.kmss.common.forms.BaseForm;

/**
 * 全文检索引擎配置基础类
 * 
 */
public class SysFtsearchConfigExpandForm extends BaseForm  {

	/**
	 * Fixed serialization id, so serialized instances stay compatible while it is unchanged.
	 */
	private static final long serialVersionUID = -8767946509977475245L;

	/**
	 * 是否开启词语检索
	 */
	private String textPhraseOpen;

	/**
	 * 是否开启自动补全
	 */
	private String autoCompleteOpen;
	
	/**
	 * 清除词的时间范围
	 */
	private String clearSpan;
	
	/**
	 * 清除词的单位
	 */
	private String clearSpanUnit;
	
	/**
	 * 是否将各检索域得分求和作为总分
	 */
	private String sumSearchFieldScore;

	
	public String getTextPhraseOpen() {
		return textPhraseOpen;
	}

	public void setTextPhraseOpen(String textPhraseOpen) {
		this.textPhraseOpen = textPhraseOpen;
	}

	public String getAutoCompleteOpen() {
		return autoCompleteOpen;
	}

	public void setAutoCompleteOpen(String autoCompleteOpen) {
		this.autoCompleteOpen = autoCompleteOpen;
	}

	public String getClearSpan() {
		return clearSpan;
	}
	
	public void setClearSpan(String clearSpan) {
		this.clearSpan = clearSpan;
	}
	
	public String getClearSpanUnit() {
		return clearSpanUnit;
	}
	
	public void setClearSpanUnit(String clearSpanUnit) {
		this.clearSpanUnit = clearSpanUnit;
	}
	
	public String getSumSearchFieldScore() {
		return sumSearchFieldScore;
	}
	
	public void setSumSearchFieldScore(String sumSearchFieldScore) {
		this.sumSearchFieldScore = sumSearchFieldScore;
	}
}
