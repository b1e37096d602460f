/*
 * Persistent record linking an owning object to its verification phone number and password, with
 * creator and last-change audit data. The owner is identified by class name and ID strings rather
 * than by an association. SysAuthenRpLog rows point to it through their sysAuthenEntity field, and
 * this class holds no link back.
 */
package com.selnotix.kmss.sys.authentication.identity.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 二次验证信息：某个对象（fdModelName + fdModelId，一般为人员）的验证手机号和验证密码
 */
public class SysAuthenEntity extends BaseModel {

	/**
	 * 对象ID
	 */
	private String fdModelId;

	/**
	 * 对象类名
	 */
	private String fdModelName;

	/**
	 * 验证手机号
	 */
	private String fdMobileNo;

	/**
	 * 验证密码
	 */
	private String fdVerifyPwd;

	/**
	 * The creator and alteror are SysOrgPerson references, unlike the owner, which is stored only
	 * as a name and an ID.
	 */
	private SysOrgPerson docCreator;

	/**
	 * This class fills in neither time itself; both stay null until set.
	 */
	private Date docCreateTime;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdMobileNo() {
		return fdMobileNo;
	}

	public void setFdMobileNo(String fdMobileNo) {
		this.fdMobileNo = fdMobileNo;
	}

	public String getFdVerifyPwd() {
		return fdVerifyPwd;
	}

	public void setFdVerifyPwd(String fdVerifyPwd) {
		this.fdVerifyPwd = fdVerifyPwd;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * 没有对应的表单
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

}
