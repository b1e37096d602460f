package com.selnotix.kmss.sys.archives.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * SysArchivesParamModel
 */
public class SysArchivesParamModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
