/*
 * Holds one shared item's title, content, form content, remark, creator details, model reference,
 * path and status as a plain bean with no base class. Most String getters turn a null field into
 * an empty string and store it. Callers of those getters therefore never see null. The two Date
 * getters return null until they are set.
 */
package com.selnotix.kmss.third.ywork.model;

import java.util.Date;

public class YworkShare {

	private String fdTitle = null;

	private String fdModelId = null;

	private String fdModelName = null;

	/**
	 * Unlike the other strings, an unset status reads back as "30" from its getter rather than as
	 * an empty string.
	 */
	private String docStatus = null;

	/**
	 * 分享内容
	 */
	private String fdShareContent = null;

	/**
	 * 表单内容
	 */
	private String fdFormContent = null;

	/**
	 * 备注
	 */
	private String fdRemark = null;

	/**
	 * 创建者帐号ID
	 */
	private String fdCreatorId = null;

	/**
	 * 创建者姓名
	 */
	private String fdCreatorName = null;

	/**
	 *创建者部门
	 */
	private String fdCreatorDept = null;

	/**
	 * 创建时间
	 */
	private Date fdCreateTime = null;

	/**
	 * 更新时间
	 */
	private Date fdUpdateTime = null;
	

	/**
	 * Like the other strings, this reads back as "" when unset, and only setFdAllPath changes it.
	 */
	private String fdAllPath = null;
	

	/**
	 * The lazy default writes to the field, so after the first read the stored value is "" rather
	 * than null. Passing null to the setter brings the default back on the next read.
	 */
	public String getFdTitle() {
		if (fdTitle == null) {
			fdTitle = "";
		}
		return fdTitle;
	}

	public void setFdTitle(String fdTitle) {
		this.fdTitle = fdTitle;
	}

	public String getFdShareContent() {
		if (fdShareContent == null) {
			fdShareContent = "";
		}
		return fdShareContent;
	}

	public void setFdShareContent(String fdShareContent) {
		this.fdShareContent = fdShareContent;
	}

	public String getFdFormContent() {
		if (fdFormContent == null) {
			fdFormContent = "";
		}
		return fdFormContent;
	}

	public void setFdFormContent(String fdFormContent) {
		this.fdFormContent = fdFormContent;
	}

	public String getFdRemark() {
		if (fdRemark == null) {
			fdRemark = "";
		}
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	public String getFdCreatorId() {
		if (fdCreatorId == null) {
			fdCreatorId = "";
		}
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	public String getFdCreatorName() {
		if (fdCreatorName == null) {
			fdCreatorName = "";
		}
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	public String getFdCreatorDept() {
		if (fdCreatorDept == null) {
			fdCreatorDept = "";
		}
		return fdCreatorDept;
	}

	public void setFdCreatorDept(String fdCreatorDept) {
		this.fdCreatorDept = fdCreatorDept;
	}

	public String getFdModelId() {
		if (fdModelId == null) {
			fdModelId = "";
		}
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		if (fdModelName == null) {
			fdModelName = "";
		}
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdAllPath() {
		if (fdAllPath == null) {
			fdAllPath = "";
		}
		return fdAllPath;
	}

	public void setFdAllPath(String fdAllPath) {
		this.fdAllPath = fdAllPath;
	}

	/**
	 * There is no default here, so this returns null when the time was never set, and callers that
	 * format it must check for that.
	 */
	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public Date getFdUpdateTime() {
		return fdUpdateTime;
	}

	public void setFdUpdateTime(Date fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	/**
	 * The first read while the field is null stores "30" into it. For example, a fresh instance
	 * returns "30" and keeps it on every later read.
	 */
	public String getDocStatus() {
		if (docStatus == null) {
			docStatus = "30";
		}
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}
}
