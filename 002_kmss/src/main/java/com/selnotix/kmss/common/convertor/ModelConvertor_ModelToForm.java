/*
 * Reads the model at the source path; a null on the path or a value that is not an IBaseModel
 * stops here. Otherwise the base service converts it, given the form already on the target
 * property when that is an IExtendForm, and whatever it returns is set back on that property.
 */
package com.selnotix.kmss.common.convertor;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts a nested model into its form and sets it on the form property tPropertyName. A null
 * model leaves the form unchanged.
 */
public class ModelConvertor_ModelToForm extends BaseModelConvertor implements
		IModelToFormConvertor {
	private static final Logger logger = LoggerFactory
			.getLogger(ModelConvertor_ModelToForm.class);

	public ModelConvertor_ModelToForm(String tPropertyName) {
		this.tPropertyName = tPropertyName;
	}

	@Override
	public void excute(ConvertorContext ctx) throws Exception {
		Object model;
		try {
			model = PropertyUtils.getProperty(ctx.getSObject(), ctx
					.getSPropertyName());
		} catch (NestedNullException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("property " + ctx.getSPropertyName()
						+ " has a null on its path, not converted");
			}
			return;
		}
		if (!(model instanceof IBaseModel)) {
			return;
		}
		Object current = PropertyUtils.getProperty(ctx.getTObject(),
				tPropertyName);
		// A target value that is not an IExtendForm is not passed on, so the service gets null in
		// its place.
		IExtendForm form = ctx.getBaseService().convertModelToForm(
				current instanceof IExtendForm ? (IExtendForm) current : null,
				(IBaseModel) model, ctx.getRequestContext());
		PropertyUtils.setProperty(ctx.getTObject(), tPropertyName, form);
	}
}
