/*
 * Persistent bean with no fields beyond BaseModel; getFormClass returns null.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 授权
 */
public class FsscBaseAuthorize extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
