/*
 * Persistent record of one verification code sent for a SysAuthenEntity. It keeps the channel, the
 * target number or mailbox, the creation and last-use times, and whether the code was used.
 */
package com.selnotix.kmss.sys.authentication.identity.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 验证码发送日志：发给某个验证对象的短信或邮件验证码及其使用状态
 */
public class SysAuthenRpLog extends BaseModel {

	/**
	 * 验证码
	 */
	private String fdCode;

	/**
	 * 发送类型（见SysNotifyEnum：1短信，2邮件）
	 */
	private String fdType;

	/**
	 * 状态：0未使用，1已使用
	 */
	private String fdStatus;

	/**
	 * The target phone and email live on the log row, apart from the fdMobileNo held by the linked
	 * SysAuthenEntity.
	 */
	private String fdMobile;

	private String fdEmail;

	private Date fdCreateTime;

	/**
	 * 最后一次取用时间
	 */
	private Date fdLastUseTime;

	/**
	 * The log points to its entity; SysAuthenEntity has no field leading back.
	 */
	private SysAuthenEntity sysAuthenEntity;

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * Status and type are strings, so compare with "1" rather than the number 1.
	 */
	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdMobile() {
		return fdMobile;
	}

	public void setFdMobile(String fdMobile) {
		this.fdMobile = fdMobile;
	}

	public String getFdEmail() {
		return fdEmail;
	}

	public void setFdEmail(String fdEmail) {
		this.fdEmail = fdEmail;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public Date getFdLastUseTime() {
		return fdLastUseTime;
	}

	public void setFdLastUseTime(Date fdLastUseTime) {
		this.fdLastUseTime = fdLastUseTime;
	}

	public SysAuthenEntity getSysAuthenEntity() {
		return sysAuthenEntity;
	}

	public void setSysAuthenEntity(SysAuthenEntity sysAuthenEntity) {
		this.sysAuthenEntity = sysAuthenEntity;
	}

	/**
	 * 没有对应的表单
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

}
