/*
 * Records one search: the keyword, when and from which IP it was made, and the searcher's id and
 * name. The time is a Date here, while KmsLogSearchForm, the form class named for conversion,
 * carries it as a string.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.log.forms.KmsLogSearchForm;

import java.util.Date;

/**
 * 搜索日志: one search word of a user, taken from the full-text search records.
 */
public class KmsLogSearch extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 搜索关键字
	 */
	protected String fdSearchKey;

	public String getFdSearchKey() {
		return fdSearchKey;
	}

	public void setFdSearchKey(String fdSearchKey) {
		this.fdSearchKey = fdSearchKey;
	}

	/**
	 * 搜索时间
	 */
	protected Date fdCreateTime;

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * IP地址
	 */
	protected String fdIp;

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	/**
	 * 搜索人ID
	 */
	protected String fdOperator;

	public String getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(String fdOperator) {
		this.fdOperator = fdOperator;
	}

	/**
	 * 搜索人
	 */
	protected String fdOperatorName;

	public String getFdOperatorName() {
		return fdOperatorName;
	}

	public void setFdOperatorName(String fdOperatorName) {
		this.fdOperatorName = fdOperatorName;
	}

	@Override
	public Class getFormClass() {
		return KmsLogSearchForm.class;
	}
}
