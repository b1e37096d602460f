/*
 * Converts a Date on the model into a form string, with the format chosen by the sibling property
 * fdDateType. Both values are read from the source object through PropertyUtils, and a null in
 * either nested path stops the conversion without changes. A period type stores the period ID from
 * PeriodTypeModel.getPeriodModel, while type 7 stores the date formatted with the "date" pattern
 * in the request locale. Values that are not Dates are skipped.
 */
package com.selnotix.kmss.sys.task.converter;

import com.selnotix.kmss.common.convertor.BaseModelConvertor;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.convertor.IModelToFormConvertor;
import com.selnotix.kmss.common.model.PeriodModel;
import com.selnotix.kmss.common.model.PeriodTypeModel;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ModelConverter_Date2Long extends BaseModelConvertor implements
		IModelToFormConvertor {
	private static final Log logger = LogFactory
			.getLog(ModelConverter_Date2Long.class);

	public ModelConverter_Date2Long(String tPropertyName) {
		this.tPropertyName = tPropertyName;
	}

	public void excute(ConvertorContext convertorContext) throws Exception {

		Object value = null;
		String dateType = null;

		try {
			value = PropertyUtils.getProperty(convertorContext.getSObject(),
					convertorContext.getSPropertyName());
			dateType = (String) PropertyUtils.getProperty(convertorContext
					.getSObject(), "fdDateType");
		} catch (NestedNullException ex) {
			if (logger.isDebugEnabled()) {
				logger.debug("获取属性" + convertorContext.getSPropertyName()
						+ "的值时中间出现null值，不转换该属性");
			}
			logger.debug("获取属性fdDateType的值时中间出现null值，不转换该属性");
			return;
		}
		if (value != null) {
			if (value instanceof Date) {
				if (value != null) {
					Date date = (Date) value;
					// A null or empty fdDateType defaults to 7, so the value is written as a plain
					// date string.
					if (StringUtil.isNull(dateType)) {
						dateType = "7";
					}
					if (!"7".equals(dateType)) {
						// fdDateType must be numeric here. Otherwise Integer.parseInt throws
						// NumberFormatException, which is not caught and leaves excute.
						PeriodModel periodModel = PeriodTypeModel
								.getPeriodModel(Integer.parseInt(dateType),
										date, null);

						// 周期:非自定义
						PropertyUtils.setSimpleProperty(convertorContext
								.getTObject(), getTPropertyName(),
								periodModel.getFdId().toString());
					} else {

						// 自定义
						PropertyUtils.setSimpleProperty(convertorContext
								.getTObject(), getTPropertyName(),
								DateUtil.convertDateToString(date,
										"date", convertorContext
												.getRequestContext()
												.getLocale()));
					}
				} else {
					PropertyUtils.setSimpleProperty(convertorContext
							.getTObject(), getTPropertyName(), null);
				}
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("属性" + convertorContext.getSPropertyName()
						+ "的值为null，不转换该属性");
			}
		}

	}

	/**
	 * Returns this so the target name can be set in a chained call.
	 */
	public ModelConverter_Date2Long setTPropertyName(String propertyName) {
		this.tPropertyName = propertyName;
		return this;
	}
}
