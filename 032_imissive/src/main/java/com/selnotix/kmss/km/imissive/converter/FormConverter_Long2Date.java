/*
 * Writes a form string property onto the model Date property named by tPropertyName, reading and
 * writing through PropertyUtils. A non-empty string is resolved as a period through
 * PeriodTypeModel. If anything in that step throws, the string is parsed as a date-time in the
 * request locale instead.
 */
package com.selnotix.kmss.km.imissive.converter;

import com.selnotix.kmss.common.convertor.BaseFormConvertor;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.convertor.IFormToModelConvertor;
import com.selnotix.kmss.common.model.PeriodModel;
import com.selnotix.kmss.common.model.PeriodTypeModel;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;

public class FormConverter_Long2Date extends BaseFormConvertor implements
		IFormToModelConvertor {

	private static final Logger logger = org.slf4j.LoggerFactory
			.getLogger(FormConverter_Long2Date.class);

	public FormConverter_Long2Date(String tPropertyName) {
		this.tPropertyName = tPropertyName;
	}

	@Override
	public void excute(ConvertorContext ctx) throws Exception {
		Object obj = null;

		// A null part of a nested property path ends the conversion without touching the target.
		try {
			obj = PropertyUtils.getProperty(ctx.getSObject(), ctx
					.getSPropertyName());
		} catch (org.apache.commons.beanutils.NestedNullException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("获取属性" + ctx.getSPropertyName() + "的值时中间出现null值，不转换该属性");
			}
			return;
		}
		if (obj != null) {
			if (obj instanceof String) {
				try {

					// An empty string clears the target to null, and any other string is resolved
					// as a period.
					if (!StringUtil.isNull(obj.toString())) {
						PeriodModel start = PeriodTypeModel
								.getSinglePeriod((String) obj);
						// Only a source property named fdStartDate takes the period start; every
						// other name takes the period end.
						if ("fdStartDate".equals(ctx.getSPropertyName())) {
							PropertyUtils.setSimpleProperty(ctx.getTObject(),
									getTPropertyName(), start.getFdStart());
						}else{
							 // One second is taken off the end, so an end at 00:00:00 becomes
							 // 23:59:59 of the day before.
							 long l = start.getFdEnd().getTime();  
							 Date endDate=new Date(l-1000);
							PropertyUtils.setSimpleProperty(ctx.getTObject(), getTPropertyName(),
									endDate);
						}
					} else {
						PropertyUtils.setSimpleProperty(ctx.getTObject(),
								getTPropertyName(), null);
					}
					
				} catch (Exception e) {
					// Any exception in the period branch, including a failed lookup, falls back to
					// date-time parsing of the same string.
					Date d = DateUtil.convertStringToDate((String) obj,
							DateUtil.PATTERN_DATETIME, ctx.getRequestContext()
									.getLocale());
					PropertyUtils.setSimpleProperty(ctx.getTObject(),
							getTPropertyName(), d);
				}
			}
		} else {	
			if (logger.isDebugEnabled()) {
				logger.debug("属性" + ctx.getSPropertyName() + "的值为null，不转换该属性");
			}
		}
	}

	public FormConverter_Long2Date setTPropertyName(String propertyName) {
		this.tPropertyName = propertyName;
		return this;
	}

}
