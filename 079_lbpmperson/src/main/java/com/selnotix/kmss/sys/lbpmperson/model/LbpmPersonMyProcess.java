/*
 * Bare model with no fields; getFormClass returns null, so no form is bound.
 */
package com.selnotix.kmss.sys.lbpmperson.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 我的流程
 */
public class LbpmPersonMyProcess extends BaseModel
 {

	@Override
	public Class getFormClass() {
		return null;
	}
}
