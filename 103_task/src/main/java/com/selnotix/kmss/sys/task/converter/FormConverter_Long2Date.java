/*
 * Converts a form string holding a period value into a Date on the target model. The source
 * property is read with PropertyUtils. An empty string clears the target. Any other string is
 * resolved through PeriodTypeModel.getSinglePeriod, and if that path throws, the string is parsed
 * as a custom date-time instead. Values that are not Strings are left unconverted and are not
 * logged.
 */
package com.selnotix.kmss.sys.task.converter;

import com.selnotix.kmss.common.convertor.BaseFormConvertor;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.convertor.IFormToModelConvertor;
import com.selnotix.kmss.common.model.PeriodModel;
import com.selnotix.kmss.common.model.PeriodTypeModel;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 任务周期的 设定将会得到一个开始日期或者结束日期 （结束日期的话需要减掉一秒）
 */
public class FormConverter_Long2Date extends BaseFormConvertor implements
		IFormToModelConvertor {

	private static final Log logger = LogFactory
			.getLog(FormConverter_Long2Date.class);

	public FormConverter_Long2Date(String tPropertyName) {
		this.tPropertyName = tPropertyName;
	}

	public void excute(ConvertorContext convertorContext) throws Exception {
		Object obj = null;
		try {
			// A null part inside a nested property path raises NestedNullException, so the
			// conversion is skipped and the target keeps its value.
			obj = PropertyUtils.getProperty(convertorContext.getSObject(),
					convertorContext.getSPropertyName());

		} catch (NestedNullException ex) {
			if (logger.isDebugEnabled()) {
				logger.debug("获取属性" + convertorContext.getSPropertyName()
						+ "的值时中间出现null值，不转换该属性");
			}
			return;
		}
		if (obj != null) {
			if (obj instanceof String) {
				try {
					if (StringUtil.isNull(obj.toString())) {
						PropertyUtils.setSimpleProperty(convertorContext
								.getTObject(), getTPropertyName(), null);
					} else {

						// 将周期值转换为开始日期或结束日期
						PeriodModel start = PeriodTypeModel
								.getSinglePeriod((String) obj);

						// Only a source named fdStartDate takes the period start; any other source
						// property name gets the period end.
						if ("fdStartDate".equals(convertorContext
								.getSPropertyName())) {

							// 为开始时间的时候 直接设定为周期的开始时间
							PropertyUtils.setSimpleProperty(convertorContext
									.getTObject(), getTPropertyName(), start
									.getFdStart());
						} else {

							// 为结束时间的 时候 需要减少一秒钟。
							long l = start.getFdEnd().getTime();
							// Subtracting 1000 ms moves the end back one second, so an end of
							// 00:00:00 is stored as 23:59:59 of the previous day.
							Date endDate = new Date(l - 1000L);
							PropertyUtils.setSimpleProperty(convertorContext
									.getTObject(), getTPropertyName(), endDate);

						}
					}
				} catch (Exception e) {

					// 当属性为自定义时间时
					Date d = DateUtil.convertStringToDate((String) obj,
							DateUtil.PATTERN_DATETIME, convertorContext
									.getRequestContext().getLocale());
					// Reached on any exception from the period path, including a failed set. The
					// string is then parsed with DateUtil.PATTERN_DATETIME in the request locale.
					PropertyUtils.setSimpleProperty(convertorContext
							.getTObject(), getTPropertyName(), d);
				}
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("属性" + convertorContext.getSPropertyName()
						+ "的值为null，不转换该属性");
			}
		}
	}

	public FormConverter_Long2Date setTPropertyName(String propertyName) {
		this.tPropertyName = propertyName;
		return this;
	}

}
