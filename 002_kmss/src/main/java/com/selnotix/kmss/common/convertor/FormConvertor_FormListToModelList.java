package com.selnotix.kmss.common.convertor;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts a list of detail forms into the model list tPropertyName. A row whose id is already in
 * the list updates that model; other rows become new models. Each model's parentProperty is set
 * to the main model. When the form list is empty and a flag property is named, the model list is
 * emptied only if the flag is "1" (the details were on the page); otherwise it is left as it is.
 */
public class FormConvertor_FormListToModelList extends BaseFormConvertor
		implements IFormToModelConvertor {
	private static final Logger logger = LoggerFactory
			.getLogger(FormConvertor_FormListToModelList.class);

	private String parentProperty;

	private String flagProperty;

	public FormConvertor_FormListToModelList(String tPropertyName,
			String parentProperty) {
		this(tPropertyName, parentProperty, null);
	}

	public FormConvertor_FormListToModelList(String tPropertyName,
			String parentProperty, String flagProperty) {
		this.tPropertyName = tPropertyName;
		this.parentProperty = parentProperty;
		this.flagProperty = flagProperty;
	}

	@Override
	public void excute(ConvertorContext ctx) throws Exception {
		List forms;
		try {
			forms = (List) PropertyUtils.getProperty(ctx.getSObject(), ctx
					.getSPropertyName());
		} catch (NestedNullException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("property " + ctx.getSPropertyName()
						+ " has a null on its path, not converted");
			}
			return;
		}
		if (forms == null) {
			return;
		}
		if (forms.isEmpty() && StringUtil.isNotNull(flagProperty)) {
			Object flag = PropertyUtils.getProperty(ctx.getSObject(),
					flagProperty);
			if (!"1".equals(flag == null ? null : flag.toString())) {
				return;
			}
		}
		Object tObject = ctx.getTObject();
		List tList = (List) PropertyUtils.getProperty(tObject, tPropertyName);
		List models = new ArrayList();
		for (Object item : forms) {
			if (!(item instanceof IExtendForm)) {
				continue;
			}
			IExtendForm form = (IExtendForm) item;
			IBaseModel model = findById(tList, form.getFdId());
			model = ctx.getBaseService() instanceof BaseServiceImp
					? ((BaseServiceImp) ctx.getBaseService()).convertDetailFormToModel(form, model, ctx)
					: ctx.getBaseService().convertFormToModel(form, model, ctx.getRequestContext());
			if (model == null) {
				continue;
			}
			if (StringUtil.isNotNull(parentProperty)) {
				PropertyUtils.setProperty(model, parentProperty, tObject);
			}
			models.add(model);
		}
		if (tList == null) {
			PropertyUtils.setProperty(tObject, tPropertyName, models);
		} else {
			tList.clear();
			tList.addAll(models);
		}
	}

	private IBaseModel findById(List list, String id) {
		if (list == null || StringUtil.isNull(id)) {
			return null;
		}
		for (Object obj : list) {
			if (obj instanceof IBaseModel
					&& id.equals(((IBaseModel) obj).getFdId())) {
				return (IBaseModel) obj;
			}
		}
		return null;
	}
}
