package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * A record of one change made to a document.
 */
public class KmImissiveModifyRecord extends BaseCreateInfoModel {

	@Override
	public Class getFormClass() {
		return null;
	}
}
