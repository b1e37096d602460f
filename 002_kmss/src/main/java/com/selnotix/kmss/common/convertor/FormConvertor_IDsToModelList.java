package com.selnotix.kmss.common.convertor;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.util.UserOperConvertHelper;
import com.selnotix.kmss.sys.log.util.UserOperHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills the model list tPropertyName with the records of modelClass named by the form value, a
 * list of ids split by splitStr (";" by default), in the order given. Ids without a record are
 * dropped. An empty value empties the list, a null value leaves it unchanged.
 */
public class FormConvertor_IDsToModelList extends BaseFormConvertor implements
		IFormToModelConvertor {
	private static final Logger logger = LoggerFactory
			.getLogger(FormConvertor_IDsToModelList.class);

	private Class modelClass;

	private String splitStr = ";";

	public FormConvertor_IDsToModelList(String tPropertyName, Class modelClass) {
		this.tPropertyName = tPropertyName;
		this.modelClass = modelClass;
	}

	public FormConvertor_IDsToModelList setSplitStr(String splitStr) {
		this.splitStr = splitStr;
		return this;
	}

	public String getSplitStr() {
		return splitStr;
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
		List<String> ids = new ArrayList<String>();
		for (String id : value.toString().split(java.util.regex.Pattern
				.quote(splitStr))) {
			id = id.trim();
			if (id.length() > 0 && !ids.contains(id)) {
				ids.add(id);
			}
		}
		List models = new ArrayList();
		for (String id : ids) {
			IBaseModel model = ctx.getBaseService().findByPrimaryKey(id,
					modelClass, true);
			if (model != null) {
				models.add(model);
			}
		}
		Object tObject = ctx.getTObject();
		List tList = (List) PropertyUtils.getProperty(tObject, tPropertyName);
		boolean log = ctx.getLogOper() != null
				&& UserOperConvertHelper.isConvertAllow();
		List oldList = log && tList != null ? new ArrayList(tList) : null;
		if (tList == null) {
			PropertyUtils.setProperty(tObject, tPropertyName, models);
		} else {
			// the list may be a persistent collection, so it is filled in place
			tList.clear();
			tList.addAll(models);
		}
		if (log) {
			UserOperHelper.putSimple(ctx.getLogOper(), ctx.getLogType(),
					tPropertyName, UserOperHelper.createMapFromList(oldList),
					UserOperHelper.createMapFromIdNames(ctx, "Ids", "Names", ids
							.toArray(new String[ids.size()]), splitStr,
							modelClass.getName()));
		}
	}

	public Class getModelClass() {
		return modelClass;
	}
}
