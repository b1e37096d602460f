/*
 * Declares no fields of its own and returns null as its form class.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 请款数据
 */
public class FsscBasePayment extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
