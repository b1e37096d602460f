package com.selnotix.kmss.common.convertor;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts a nested form into the model property tPropertyName. The model already held there is
 * updated; without one a new model is built. A null form leaves the property unchanged.
 */
public class FormConvertor_FormToModel extends BaseFormConvertor implements
		IFormToModelConvertor {
	private static final Logger logger = LoggerFactory
			.getLogger(FormConvertor_FormToModel.class);

	public FormConvertor_FormToModel(String tPropertyName) {
		this.tPropertyName = tPropertyName;
	}

	@Override
	public void excute(ConvertorContext ctx) throws Exception {
		Object form;
		try {
			form = PropertyUtils.getProperty(ctx.getSObject(), ctx
					.getSPropertyName());
		} catch (NestedNullException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("property " + ctx.getSPropertyName()
						+ " has a null on its path, not converted");
			}
			return;
		}
		if (!(form instanceof IExtendForm)) {
			return;
		}
		Object tObject = ctx.getTObject();
		Object current = PropertyUtils.getProperty(tObject, tPropertyName);
		IBaseModel model = ctx.getBaseService().convertFormToModel(
				(IExtendForm) form,
				current instanceof IBaseModel ? (IBaseModel) current : null,
				ctx.getRequestContext());
		PropertyUtils.setProperty(tObject, tPropertyName, model);
	}
}
