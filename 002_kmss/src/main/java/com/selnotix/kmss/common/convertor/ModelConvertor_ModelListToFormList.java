/*
 * Reads the source collection through the context and keeps only its IBaseModel items, dropping
 * anything else. With an index property it sorts them by keys read once up front. Each model then
 * becomes a form through the base service, and forms that come back null are left out. The target
 * list is refilled in place when it exists, otherwise a new list is set. A null or non-collection
 * source, or a form with no writable target property, stops the conversion before any service
 * call.
 */
package com.selnotix.kmss.common.convertor;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts each model of a list into its form and fills the form list tPropertyName with them.
 * With an index property the forms are ordered by that model property (nulls last), otherwise
 * they keep the order of the model list.
 */
public class ModelConvertor_ModelListToFormList extends BaseModelConvertor
		implements IModelToFormConvertor {
	private static final Logger logger = LoggerFactory
			.getLogger(ModelConvertor_ModelListToFormList.class);

	private String indexProperty;

	public ModelConvertor_ModelListToFormList(String tPropertyName) {
		this.tPropertyName = tPropertyName;
	}

	public ModelConvertor_ModelListToFormList setIndexProperty(
			String indexProperty) {
		this.indexProperty = indexProperty;
		return this;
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
		// a form without the list (the model's map serves several forms) takes nothing
		if (!(value instanceof Collection) || !PropertyUtils.isWriteable(ctx.getTObject(), tPropertyName)) {
			return;
		}
		List<IBaseModel> models = new ArrayList<IBaseModel>();
		for (Object item : (Collection) value) {
			if (item instanceof IBaseModel) {
				models.add((IBaseModel) item);
			}
		}
		if (StringUtil.isNotNull(indexProperty)) {
			// Keys are read once, in the original list order, so the comparator finds each model's
			// key by its position in the unsorted copy; a key that is not Comparable counts as
			// null.
			final List<Comparable> keys = new ArrayList<Comparable>();
			for (IBaseModel model : models) {
				Object key = PropertyUtils.getProperty(model, indexProperty);
				keys.add(key instanceof Comparable ? (Comparable) key : null);
			}
			final List<IBaseModel> unsorted = new ArrayList<IBaseModel>(models);
			Collections.sort(models, new Comparator<IBaseModel>() {
				@Override
				public int compare(IBaseModel o1, IBaseModel o2) {
					Comparable k1 = keys.get(unsorted.indexOf(o1));
					Comparable k2 = keys.get(unsorted.indexOf(o2));
					if (k1 == null || k2 == null) {
						// A null key sorts after any key: k1 null and k2 = 3 gives 1, k1 = 3 and
						// k2 null gives -1, and both null gives 0.
						return k1 == null ? (k2 == null ? 0 : 1) : -1;
					}
					return k1.compareTo(k2);
				}
			});
		}
		List forms = new ArrayList();
		for (IBaseModel model : models) {
			// A BaseServiceImp gets the whole context through its detail conversion, while other
			// services get only the request context; null means a new form is built for each
			// model.
			IExtendForm form = ctx.getBaseService() instanceof BaseServiceImp
					? ((BaseServiceImp) ctx.getBaseService()).convertDetailModelToForm(null, model, ctx)
					: ctx.getBaseService().convertModelToForm(null, model, ctx.getRequestContext());
			if (form != null) {
				forms.add(form);
			}
		}
		Object tObject = ctx.getTObject();
		List tList = (List) PropertyUtils.getProperty(tObject, tPropertyName);
		if (tList == null) {
			PropertyUtils.setProperty(tObject, tPropertyName, forms);
		} else {
			// The existing list object stays on the form and only its contents change.
			tList.clear();
			tList.addAll(forms);
		}
	}
}
