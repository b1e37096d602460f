package com.selnotix.kmss.sys.praise.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 点赞/赞赏记录: who praised whom, when, of which kind, and the reward given with it.
 */
public class SysPraiseInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 赞赏人
	 */
	protected SysOrgElement fdPraisePerson;

	/**
	 * 被赞赏人
	 */
	protected SysOrgElement fdTargetPerson;

	protected Date docCreateTime;

	/**
	 * 类型 (2: 赞赏)
	 */
	protected Integer fdType;

	/**
	 * 赞赏的财富值
	 */
	protected Integer fdRich;

	public SysOrgElement getFdPraisePerson() {
		return fdPraisePerson;
	}

	public void setFdPraisePerson(SysOrgElement fdPraisePerson) {
		this.fdPraisePerson = fdPraisePerson;
	}

	public SysOrgElement getFdTargetPerson() {
		return fdTargetPerson;
	}

	public void setFdTargetPerson(SysOrgElement fdTargetPerson) {
		this.fdTargetPerson = fdTargetPerson;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	public Integer getFdRich() {
		return fdRich;
	}

	public void setFdRich(Integer fdRich) {
		this.fdRich = fdRich;
	}

	/**
	 * No form here: the records are read by the log statistics only.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
