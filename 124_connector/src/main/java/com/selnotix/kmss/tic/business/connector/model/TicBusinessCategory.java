/*
 * Business category entity whose fields all come from the core category base; getFormClass pairs
 * it with TicBusinessCategoryForm.
 */
package com.selnotix.kmss.tic.business.connector.model;

import com.selnotix.kmss.tic.business.connector.forms.TicBusinessCategoryForm;
import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;

public class TicBusinessCategory extends TicCoreBusiCate{

	@Override
	public Class<TicBusinessCategoryForm> getFormClass() {
		return TicBusinessCategoryForm.class;
	}
}
