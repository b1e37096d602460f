package com.selnotix.kmss.tic.core.mapping.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * A module registered for integration mapping, looked up by its model name.
 */
public class TicCoreMappingModule extends BaseModel {

	/**
	 * Returns null because this model has no form class.
	 */
	public Class getFormClass() {
		return null;
	}
}
