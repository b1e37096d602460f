package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * One column of an org matrix. fdType says what its cells hold: "org", "dept", "post", "person",
 * "person_post" (element ids) or "constant" (plain text). Result columns are ordered by fdOrder,
 * a higher order being a higher level.
 */
public class SysOrgMatrixRelation extends BaseModel {

	private String fdName;

	private String fdType;

	private Integer fdOrder;

	private Boolean fdIsResult = Boolean.FALSE;

	private SysOrgMatrix fdMatrix;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Boolean getFdIsResult() {
		return fdIsResult;
	}

	public void setFdIsResult(Boolean fdIsResult) {
		this.fdIsResult = fdIsResult;
	}

	public SysOrgMatrix getFdMatrix() {
		return fdMatrix;
	}

	public void setFdMatrix(SysOrgMatrix fdMatrix) {
		this.fdMatrix = fdMatrix;
	}

	/**
	 * No form class: the org models are not edited through the common form convertors here.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
