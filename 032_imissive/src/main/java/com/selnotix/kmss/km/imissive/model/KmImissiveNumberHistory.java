/*
 * Plain record that ties a number id to a flow id, a flow number and a year, with creation data
 * inherited from BaseCreateInfoModel.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

public class KmImissiveNumberHistory extends BaseCreateInfoModel {
	/**
	 * 所属流水号分类ID
	 */
	protected String fdNumberId;
	/**
	 * 所属流程ID
	 */
	protected String fdFlowId;
	/**
	 * 所属流程号
	 */
	protected String fdFlowNo;
	/**
	 * 所属年份
	 */
	protected int fdYear;

	/**
	 * No form class is declared: this returns null.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

	public String getFdNumberId() {
		return fdNumberId;
	}

	public void setFdNumberId(String fdNumberId) {
		this.fdNumberId = fdNumberId;
	}

	public String getFdFlowId() {
		return fdFlowId;
	}

	public void setFdFlowId(String fdFlowId) {
		this.fdFlowId = fdFlowId;
	}

	public String getFdFlowNo() {
		return fdFlowNo;
	}

	public void setFdFlowNo(String fdFlowNo) {
		this.fdFlowNo = fdFlowNo;
	}

	public int getFdYear() {
		return fdYear;
	}

	public void setFdYear(int fdYear) {
		this.fdYear = fdYear;
	}

}
