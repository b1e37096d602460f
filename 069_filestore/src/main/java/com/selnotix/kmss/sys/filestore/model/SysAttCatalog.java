package com.selnotix.kmss.sys.filestore.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * A storage folder of the file store (sys_att_catalog): files of a catalog lie under its path;
 * files without one lie under kmss.resource.path.
 */
public class SysAttCatalog extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdPath;

	private Boolean fdIsCurrent;

	@Override
	public Class getFormClass() {
		return null;
	}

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

	public Boolean getFdIsCurrent() {
		return fdIsCurrent;
	}

	public void setFdIsCurrent(Boolean fdIsCurrent) {
		this.fdIsCurrent = fdIsCurrent;
	}
}
