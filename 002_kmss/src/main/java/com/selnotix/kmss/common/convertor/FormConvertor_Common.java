package com.selnotix.kmss.common.convertor;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.log.util.UserOperConvertHelper;
import com.selnotix.kmss.util.DateUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies a simple form value onto the model property tPropertyName. A String is converted to
 * the model property's type: dates by dateTimeType ("date", "datetime", "time") in the request
 * locale, numbers and booleans by their text; an empty String clears a non-String property. A
 * null source value, a form or a list of forms leaves the model unchanged.
 */
public class FormConvertor_Common extends BaseFormConvertor implements
		IFormToModelConvertor {
	private static final Logger logger = LoggerFactory
			.getLogger(FormConvertor_Common.class);

	private String dateTimeType;

	public FormConvertor_Common(String tPropertyName) {
		this.tPropertyName = tPropertyName;
	}

	public FormConvertor_Common setDateTimeType(String dateTimeType) {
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
		if (value == null || isForm(value)) {
			return;
		}
		Object tObject = ctx.getTObject();
		Class<?> type = PropertyUtils.getPropertyType(tObject, tPropertyName);
		if (type == null) {
			return;
		}
		Object newValue;
		if (value instanceof String) {
			newValue = convertString((String) value, type, ctx);
			if (newValue == null && type.isPrimitive()) {
				return;
			}
		} else if (ClassUtils.isAssignable(value.getClass(), type, true)) {
			newValue = value;
		} else if (type == String.class) {
			newValue = value.toString();
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("property " + ctx.getSPropertyName() + " of type "
						+ value.getClass().getName() + " cannot be set to "
						+ type.getName() + ", not converted");
			}
			return;
		}
		Object oldValue = null;
		boolean log = UserOperConvertHelper.isConvertAllow();
		if (log) {
			oldValue = PropertyUtils.getProperty(tObject, tPropertyName);
		}
		PropertyUtils.setProperty(tObject, tPropertyName, newValue);
		if (log) {
			UserOperConvertHelper.convertCommon(ctx, tObject, tPropertyName, ctx
					.getSObject(), ctx.getSPropertyName(), newValue, oldValue);
		}
	}

	/**
	 * Forms and lists of forms are converted by their own convertors, never copied as they are.
	 */
	private static boolean isForm(Object value) {
		if (value instanceof IExtendForm) {
			return true;
		}
		if (value instanceof Collection) {
			for (Object item : (Collection) value) {
				if (item instanceof IExtendForm) {
					return true;
				}
			}
		}
		return false;
	}

	private Object convertString(String value, Class<?> type,
			ConvertorContext ctx) throws Exception {
		if (type == String.class || type == Object.class) {
			return value;
		}
		String text = value.trim();
		if (text.length() == 0) {
			return null;
		}
		if (Date.class.isAssignableFrom(type)) {
			Date date = DateUtil.convertStringToDate(text, getDateType(text), ctx
					.getRequestContext().getLocale());
			if (date == null || type == Date.class) {
				return date;
			}
			// java.sql.Date, Time and Timestamp all take the milliseconds
			return type.getConstructor(long.class).newInstance(date.getTime());
		}
		Class<?> wrapper = ClassUtils.primitiveToWrapper(type);
		if (wrapper == Boolean.class) {
			return "true".equalsIgnoreCase(text) || "1".equals(text)
					|| "on".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text);
		}
		if (Number.class.isAssignableFrom(wrapper)) {
			BigDecimal number = new BigDecimal(text);
			if (wrapper == Integer.class) {
				return number.intValue();
			} else if (wrapper == Long.class) {
				return number.longValue();
			} else if (wrapper == Double.class) {
				return number.doubleValue();
			} else if (wrapper == Float.class) {
				return number.floatValue();
			} else if (wrapper == Short.class) {
				return number.shortValue();
			} else if (wrapper == Byte.class) {
				return number.byteValue();
			} else if (wrapper == BigInteger.class) {
				return number.toBigInteger();
			}
			return number;
		}
		return ConvertUtils.convert(text, type);
	}

	/**
	 * Without a configured type the text decides: a time alone, or a date with or without time.
	 */
	private String getDateType(String text) {
		if (dateTimeType != null) {
			return dateTimeType;
		}
		if (text.indexOf(':') < 0) {
			return "date";
		}
		return text.indexOf('-') > -1 || text.indexOf('/') > -1 ? "datetime"
				: "time";
	}
}
