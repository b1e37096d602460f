/*
 * Holds the columns shared by the current and the history password-change log tables as plain
 * properties with no logic. The fields have no defaults, so each one stays null until a caller
 * sets it.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.log.forms.SysLogChangePwdForm;

import java.util.Date;

/**
 * 修改密码日志, shared by SysLogChangePwd and its history SysLogChangePwdBak.
 */
public abstract class BaseSysLogChangePwd extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 创建时间
	 */
	private Date fdCreateTime;

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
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
	 * 操作者
	 */
	private String fdOperator;

	public String getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(String fdOperator) {
		this.fdOperator = fdOperator;
	}

	/**
	 * 操作者ID
	 */
	private String fdOperatorId;

	public String getFdOperatorId() {
		return fdOperatorId;
	}

	public void setFdOperatorId(String fdOperatorId) {
		this.fdOperatorId = fdOperatorId;
	}

	/**
	 * IP所在地
	 */
	private String fdLocation;

	/**
	 * Has no default and is not computed from fdIp here, so it stays null unless a caller sets it.
	 */
	public String getFdLocation() {
		return fdLocation;
	}

	public void setFdLocation(String fdLocation) {
		this.fdLocation = fdLocation;
	}

	/**
	 * 浏览器
	 */
	private String fdBrowser;

	public String getFdBrowser() {
		return fdBrowser;
	}

	public void setFdBrowser(String fdBrowser) {
		this.fdBrowser = fdBrowser;
	}

	/**
	 * 设备
	 */
	private String fdEquipment;

	public String getFdEquipment() {
		return fdEquipment;
	}

	public void setFdEquipment(String fdEquipment) {
		this.fdEquipment = fdEquipment;
	}

	/**
	 * 详细信息
	 */
	private String fdDetails;

	public String getFdDetails() {
		return fdDetails;
	}

	/**
	 * Stored as given, with no length limit or trimming applied in this class.
	 */
	public void setFdDetails(String fdDetails) {
		this.fdDetails = fdDetails;
	}

	/**
	 * Both the current and the history subclass use this form unless they override it.
	 */
	@Override
	public Class getFormClass() {
		return SysLogChangePwdForm.class;
	}
}
