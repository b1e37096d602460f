/*
 * A city in the base data: its name, an availability flag and the FsscBaseArea it lies in, all
 * held as plain properties on BaseModel.
 */
package com.selnotix.kmss.eop.basedata.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseArea;

/**
 * EopBasedataCity
 */
public class EopBasedataCity extends BaseModel {

	private static final long serialVersionUID = 1L;

	private FsscBaseArea fdArea;

	private String fdName;

	private Boolean fdIsAvailable;

	public FsscBaseArea getFdArea() {
		return fdArea;
	}

	public void setFdArea(FsscBaseArea fdArea) {
		this.fdArea = fdArea;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	@Override
	public Class getFormClass() {
		// Returns null, so no form class is bound to this model and it has no form counterpart.
		return null;
	}
}
