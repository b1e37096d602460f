/*
 * Base model for one multi-person co-handling entry: the person who was added and where they were
 * added from. TemporaryAuthModel reads fdPerson from each entry into its combined reader list.
 */
package com.selnotix.kmss.sys.right.interfaces;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

/**
 * 多人协同基类
 * 
 */
public abstract class TemporaryAuthMain extends BaseModel {
	/**
	 * 多人协办存在添加人
	 */
	private SysOrgPerson fdPerson;

	public SysOrgPerson getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgPerson fdPerson) {
		this.fdPerson = fdPerson;
	}

	/**
	 * 多人协办存在添加来源(也可理解成多人协办添加的流程节点id) key->value
	 */
	private String fdFrom;

	public String getFdFrom() {
		return fdFrom;
	}

	public void setFdFrom(String fdFrom) {
		this.fdFrom = fdFrom;
	}

}
