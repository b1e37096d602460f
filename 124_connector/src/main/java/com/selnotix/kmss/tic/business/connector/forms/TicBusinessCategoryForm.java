/*
 * Form for business categories; its one override names TicBusinessCategory as its model, matching
 * the model's getFormClass.
 */
package com.selnotix.kmss.tic.business.connector.forms;

import com.selnotix.kmss.tic.business.connector.model.TicBusinessCategory;
import com.selnotix.kmss.tic.core.common.forms.TicCoreBusiCateForm;

public class TicBusinessCategoryForm extends TicCoreBusiCateForm{
	
	@Override
	public Class<TicBusinessCategory> getModelClass() {
		return TicBusinessCategory.class;
	}

}
