package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

/**
 * Flow data a user stored temporarily for one document (model name and id) and flow key, kept as
 * JSON in fdData until the user submits.
 */
public class LbpmTempStorage extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdModelName;

	private String fdModelId;

	private String fdKey;

	private SysOrgPerson fdUser;

	/** 暂存数据（JSON） */
	private String fdData;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public SysOrgPerson getFdUser() {
		return fdUser;
	}

	public void setFdUser(SysOrgPerson fdUser) {
		this.fdUser = fdUser;
	}

	public String getFdData() {
		return fdData;
	}

	public void setFdData(String fdData) {
		this.fdData = fdData;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}
}
