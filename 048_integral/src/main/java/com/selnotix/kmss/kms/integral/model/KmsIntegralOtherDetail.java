/*
 * Holds one grant of points and riches to a person that comes from a manual adjustment or an
 * import rather than from the rule-based details, with when, why and the person's department. The
 * person is kept as a plain id and name string, unlike the ranking rows, which link a
 * SysOrgElement. Plain getters and setters expose each field, and getFormClass names the form
 * class this model is converted to and from.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralOtherDetailForm;

import java.util.Date;

/**
 * 积分其它明细：后台导入及积分调整加给个人的积分与财富
 */
public class KmsIntegralOtherDetail extends BaseModel {

	/**
	 * 加分时间
	 */
	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return this.docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 积分
	 */
	protected Long fdScore;

	public Long getFdScore() {
		return this.fdScore;
	}

	public void setFdScore(Long fdScore) {
		this.fdScore = fdScore;
	}

	/**
	 * 财富
	 */
	protected Long fdRiches;

	public Long getFdRiches() {
		return this.fdRiches;
	}

	public void setFdRiches(Long fdRiches) {
		this.fdRiches = fdRiches;
	}

	/**
	 * 加分原因
	 */
	protected String fdReason;

	public String getFdReason() {
		return this.fdReason;
	}

	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}

	/**
	 * 积分类型：1 积分调整，2 后台导入
	 */
	protected String fdType;

	/**
	 * fdType is a string code, so compare it with "1" or "2" as text, not as numbers.
	 */
	public String getFdType() {
		return this.fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 用户ID
	 */
	protected String fdPersonId;

	public String getFdPersonId() {
		return this.fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}

	/**
	 * 姓名
	 */
	protected String fdPersonName;

	public String getFdPersonName() {
		return this.fdPersonName;
	}

	public void setFdPersonName(String fdPersonName) {
		this.fdPersonName = fdPersonName;
	}

	/**
	 * 所在部门
	 */
	protected String fdPersonDepartId;

	public String getFdPersonDepartId() {
		return this.fdPersonDepartId;
	}

	public void setFdPersonDepartId(String fdPersonDepartId) {
		this.fdPersonDepartId = fdPersonDepartId;
	}

	/**
	 * 积分状态
	 */
	protected Boolean fdStatus;

	/**
	 * A Boolean, so an unset status is null rather than false; the ranking test sets it to true on
	 * each row it adds.
	 */
	public Boolean getFdStatus() {
		return this.fdStatus;
	}

	public void setFdStatus(Boolean fdStatus) {
		this.fdStatus = fdStatus;
	}

	@Override
	public Class getFormClass() {
		return KmsIntegralOtherDetailForm.class;
	}
}
