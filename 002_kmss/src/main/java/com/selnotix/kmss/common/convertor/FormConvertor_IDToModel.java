package com.selnotix.kmss.common.convertor;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.util.UserOperConvertHelper;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the model property tPropertyName to the record of modelClass whose id is the form value.
 * An empty id clears the property, a null id leaves it unchanged.
 */
public class FormConvertor_IDToModel extends BaseFormConvertor implements
		IFormToModelConvertor {
	private static final Logger logger = LoggerFactory
			.getLogger(FormConvertor_IDToModel.class);

	private Class modelClass;

	public FormConvertor_IDToModel(String tPropertyName, Class modelClass) {
		this.tPropertyName = tPropertyName;
		this.modelClass = modelClass;
	}

	@Override
	public void excute(ConvertorContext ctx) throws Exception {
		Object value;
		try {
			value = PropertyUtils.getProperty(ctx.getSObject(), ctx
					.getSPropertyName());
		} catch (NestedNullException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("property " + ctx.getSPropertyName()
						+ " has a null on its path, not converted");
			}
			return;
		}
		if (value == null) {
			return;
		}
		String id = value.toString().trim();
		IBaseModel model = null;
		Object tObject = ctx.getTObject();
		if (tObject instanceof IBaseModel && id.equals(((IBaseModel) tObject).getFdId())
				&& modelClass.isInstance(tObject)) {
			// the id of the record being converted: it refers to itself (a new root of a tree)
			model = (IBaseModel) tObject;
		} else if (StringUtil.isNotNull(id)) {
			model = ctx.getBaseService().findByPrimaryKey(id, modelClass, true);
		}
		Object oldModel = null;
		boolean log = ctx.getLogOper() != null
				&& UserOperConvertHelper.isConvertAllow();
		if (log) {
			oldModel = PropertyUtils.getProperty(tObject, tPropertyName);
		}
		PropertyUtils.setProperty(tObject, tPropertyName, model);
		if (log) {
			UserOperHelper.putSimple(ctx.getLogOper(), ctx.getLogType(),
					tPropertyName, oldModel instanceof IBaseModel
							? UserOperHelper.createMapFromModel((IBaseModel) oldModel)
							: null, UserOperHelper.createMapFromIdName(ctx, "Id",
							"Name", id, modelClass.getName()));
		}
	}

	public Class getModelClass() {
		return modelClass;
	}
}
