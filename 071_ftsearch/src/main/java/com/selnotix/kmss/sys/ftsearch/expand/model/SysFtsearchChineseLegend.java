/*
 * Model of one search-word record: the user by name and id, the word, a count, the last search
 * time and a shield flag. All are nullable wrapper types, so an unset value stays null rather than
 * taking a default. It converts to SysFtsearchChineseLegendForm.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchChineseLegendForm;

import java.util.Date;

/**
 * 搜索词记录（汉字联想）：搜索词、次数、最近搜索时间与屏蔽标志
 */
public class SysFtsearchChineseLegend extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String fdUserName;

	protected String fdUserId;

	protected Date fdSearchTime;

	protected String fdSearchWord;

	/**
	 * A Long rather than a long, so a new record's count is null until set; code that increments
	 * it must handle null.
	 */
	protected Long fdSearchFrequency;

	/**
	 * null and false are distinct values here, since the flag is a Boolean.
	 */
	protected Boolean fdShieldFlag;

	public String getFdUserName() {
		return fdUserName;
	}

	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
	}

	public String getFdUserId() {
		return fdUserId;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	public Date getFdSearchTime() {
		return fdSearchTime;
	}

	public void setFdSearchTime(Date fdSearchTime) {
		this.fdSearchTime = fdSearchTime;
	}

	public String getFdSearchWord() {
		return fdSearchWord;
	}

	public void setFdSearchWord(String fdSearchWord) {
		this.fdSearchWord = fdSearchWord;
	}

	public Long getFdSearchFrequency() {
		return fdSearchFrequency;
	}

	public void setFdSearchFrequency(Long fdSearchFrequency) {
		this.fdSearchFrequency = fdSearchFrequency;
	}

	public Boolean getFdShieldFlag() {
		return fdShieldFlag;
	}

	public void setFdShieldFlag(Boolean fdShieldFlag) {
		this.fdShieldFlag = fdShieldFlag;
	}

	@Override
	public Class getFormClass() {
		return SysFtsearchChineseLegendForm.class;
	}
}
