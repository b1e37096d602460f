/*
 * Models a contact group that belongs to one user. It holds the group's name, the organisation
 * elements in it, and its creator and creation time, with plain accessors only. getFormClass
 * returns null.
 */
package com.selnotix.kmss.sys.sms.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 常用联系人分组：一个用户自己的一组联系人。
 */
public class SysSmsSortofpeople extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 分组名称
	 */
	private String fdName;

	/**
	 * 组中的联系人
	 */
	private List<SysOrgElement> sortedPersons = new ArrayList<SysOrgElement>();

	/**
	 * 创建者
	 */
	private SysOrgPerson fdCreator;

	/**
	 * 创建时间
	 */
	private Date docCreateTime;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * Returns the live list; the test adds a person straight into it before saving the group.
	 */
	public List<SysOrgElement> getSortedPersons() {
		return sortedPersons;
	}

	/**
	 * A null argument replaces the initial empty list with null.
	 */
	public void setSortedPersons(List<SysOrgElement> sortedPersons) {
		this.sortedPersons = sortedPersons;
	}

	public SysOrgPerson getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgPerson fdCreator) {
		this.fdCreator = fdCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
