/*
 * Base model for history records; it maps to no form class and returns null.
 */
package com.selnotix.kmss.sys.print.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;

/**
 * 
 * @Description: 历史model
 */
public class BaseModelHistory extends BaseCoreInnerModel {

	@Override
	public Class getFormClass() {
		return null;
	}

}
