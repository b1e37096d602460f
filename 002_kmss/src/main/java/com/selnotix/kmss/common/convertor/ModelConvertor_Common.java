package com.selnotix.kmss.common.convertor;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.DateUtil;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies a simple model value (the source may be a path such as docCreator.fdName) onto the form
 * property tPropertyName. For a String form property dates are written by dateTimeType ("date",
 * "datetime" by default, "time") in the request locale and numbers without exponent. A null
 * value, a null on the path, a model or a list of models leaves the form unchanged.
 */
public class ModelConvertor_Common extends ModelConvertor_ModelToForm {
	private static final Logger logger = LoggerFactory
			.getLogger(ModelConvertor_Common.class);

	private String dateTimeType;

	public ModelConvertor_Common(String tPropertyName) {
		super(tPropertyName);
	}

	public ModelConvertor_Common setDateTimeType(String dateTimeType) {
		this.dateTimeType = dateTimeType;
		return this;
	}

	public String getDateTimeType() {
		return dateTimeType;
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
		if (value == null || isModel(value)) {
			return;
		}
		Object tObject = ctx.getTObject();
		Class<?> type = PropertyUtils.getPropertyType(tObject, tPropertyName);
		if (type == null) {
			return;
		}
		Object newValue;
		if (type == String.class) {
			newValue = toText(value, ctx);
		} else if (ClassUtils.isAssignable(value.getClass(), type, true)) {
			newValue = value;
		} else if (value instanceof String || value instanceof Number
				|| value instanceof Boolean) {
			newValue = ConvertUtils.convert(value.toString(), type);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("property " + ctx.getSPropertyName() + " of type "
						+ value.getClass().getName() + " cannot be set to "
						+ type.getName() + ", not converted");
			}
			return;
		}
		PropertyUtils.setProperty(tObject, tPropertyName, newValue);
	}

	/**
	 * Models and lists of models are converted by their own convertors, never copied as they are.
	 */
	private static boolean isModel(Object value) {
		if (value instanceof IBaseModel) {
			return true;
		}
		if (value instanceof Collection) {
			for (Object item : (Collection) value) {
				if (item instanceof IBaseModel) {
					return true;
				}
			}
		}
		return false;
	}

	private String toText(Object value, ConvertorContext ctx) {
		if (value instanceof Date) {
			return DateUtil.convertDateToString((Date) value,
					dateTimeType == null ? "datetime" : dateTimeType, ctx
							.getRequestContext().getLocale());
		}
		if (value instanceof Double || value instanceof Float) {
			String text = value.toString();
			if (text.indexOf('E') > -1) {
				return new BigDecimal(text).toPlainString();
			}
			return text;
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}
}
