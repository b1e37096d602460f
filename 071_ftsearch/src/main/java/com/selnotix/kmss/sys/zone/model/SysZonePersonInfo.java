/*
 * Holds the zone data of a person: the SysOrgPerson itself, when the data last changed and two
 * privacy choices.
 */
package com.selnotix.kmss.sys.zone.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 个人空间的人员信息：同 fdId 的人员、最近修改时间与本人的隐私设置
 */
public class SysZonePersonInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private SysOrgPerson person;

	/**
	 * Both flags are Boolean objects, so each can also be null besides true and false.
	 */
	private Date fdLastModifiedTime;

	// 联系方式不公开
	private Boolean isContactPrivate;

	// 部门、岗位信息不公开
	private Boolean isDepInfoPrivate;

	public SysOrgPerson getPerson() {
		return person;
	}

	public void setPerson(SysOrgPerson person) {
		this.person = person;
	}

	public Date getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(Date fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}

	public Boolean getIsContactPrivate() {
		return isContactPrivate;
	}

	public void setIsContactPrivate(Boolean isContactPrivate) {
		this.isContactPrivate = isContactPrivate;
	}

	public Boolean getIsDepInfoPrivate() {
		return isDepInfoPrivate;
	}

	public void setIsDepInfoPrivate(Boolean isDepInfoPrivate) {
		this.isDepInfoPrivate = isDepInfoPrivate;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
