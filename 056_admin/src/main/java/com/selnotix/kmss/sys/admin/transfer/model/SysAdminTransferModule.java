package com.selnotix.kmss.sys.admin.transfer.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * A module known to the transfer tasks, by its url prefix, and whether it still exists in the
 * configuration.
 */
public class SysAdminTransferModule extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String fdName;

	protected String fdPath;

	protected Short fdStatus;

	protected Date docCreateTime;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdPath() {
		return fdPath;
	}

	public void setFdPath(String fdPath) {
		this.fdPath = fdPath;
	}

	public Short getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Short fdStatus) {
		this.fdStatus = fdStatus;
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
