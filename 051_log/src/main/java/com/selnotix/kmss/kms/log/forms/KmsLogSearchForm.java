/*
 * Binds one search-log entry, that is the keyword, time, IP and who searched, to the list and view
 * pages, plus two dates used only for filtering. startTime and endTime have no matching fields in
 * KmsLogSearch, so they only narrow the list. reset clears all seven fields before the parent's.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.log.model.KmsLogSearch;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 搜索日志 Form, with the date range of the list filter.
 */
public class KmsLogSearchForm extends ExtendForm {

	/**
	 * 搜索关键字
	 */
	private String fdSearchKey;

	public String getFdSearchKey() {
		return fdSearchKey;
	}

	public void setFdSearchKey(String fdSearchKey) {
		this.fdSearchKey = fdSearchKey;
	}

	/**
	 * 搜索时间
	 */
	private String fdCreateTime;

	/**
	 * A string here, while the model keeps fdCreateTime as a Date.
	 */
	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * IP地址
	 */
	private String fdIp;

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	/**
	 * 搜索人ID
	 */
	private String fdOperator;

	public String getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(String fdOperator) {
		this.fdOperator = fdOperator;
	}

	/**
	 * 搜索人
	 */
	private String fdOperatorName;

	public String getFdOperatorName() {
		return fdOperatorName;
	}

	public void setFdOperatorName(String fdOperatorName) {
		this.fdOperatorName = fdOperatorName;
	}

	/**
	 * 查询的开始日期 (yyyy-MM-dd)
	 */
	private String startTime;

	/**
	 * No format check is made here; the setter stores any text, including null or an empty string.
	 */
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * 查询的结束日期 (yyyy-MM-dd)
	 */
	private String endTime;

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * All seven fields, the two filter dates included, go back to null before the parent's reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdSearchKey = null;
		fdCreateTime = null;
		fdIp = null;
		fdOperator = null;
		fdOperatorName = null;
		startTime = null;
		endTime = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsLogSearch.class;
	}
}
