package com.selnotix.kmss.tic.core.provider.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * A node of an interface definition of the integration provider.
 */
public class TicCoreNode extends BaseModel {

	/**
	 * Returns null because this model has no form class.
	 */
	public Class getFormClass() {
		return null;
	}
}
