/*
 * Models a short message category that adds only a creator and a creation time to the base model
 * fields. Its form class is null.
 */
package com.selnotix.kmss.sys.sms.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 短信分类：创建者与创建时间由SysSmsSortsDaoImp设置。
 */
public class SysSmsSorts extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 创建者
	 */
	private SysOrgPerson fdCreator;

	/**
	 * 创建时间
	 */
	private Date docCreateTime;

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
