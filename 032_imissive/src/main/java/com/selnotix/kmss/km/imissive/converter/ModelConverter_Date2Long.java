/*
 * Writes a model Date property into the form string property named by tPropertyName, choosing the
 * text by the source object's fdDateType. A type of "7", or a blank type, gives the date formatted
 * with the "date" pattern in the request locale. Any other type gives the id of the PeriodModel
 * for that type and date.
 */
package com.selnotix.kmss.km.imissive.converter;

import com.selnotix.kmss.common.convertor.BaseModelConvertor;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.convertor.IModelToFormConvertor;
import com.selnotix.kmss.common.model.PeriodModel;
import com.selnotix.kmss.common.model.PeriodTypeModel;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;

public class ModelConverter_Date2Long extends BaseModelConvertor implements
		IModelToFormConvertor {

	private static final Logger logger = org.slf4j.LoggerFactory
	.getLogger(ModelConverter_Date2Long.class);

	public ModelConverter_Date2Long(String tPropertyName) {
		this.tPropertyName = tPropertyName;
	}

	@Override
	public void excute(ConvertorContext ctx) throws Exception {
		Object dObj = null;
		String dateType = null;
		// Both lookups share one try, so a null in the date's nested path skips the fdDateType
		// read and the whole conversion.
		try {
			dObj = PropertyUtils.getProperty(ctx.getSObject(), ctx
					.getSPropertyName());
			// fdDateType must hold a String, or this cast throws ClassCastException.
			dateType = (String) PropertyUtils.getProperty(ctx.getSObject(), "fdDateType");

		} catch (org.apache.commons.beanutils.NestedNullException e) {
			logger.error("获取属性" + ctx.getSPropertyName() + "的值时中间出现null值，不转换该属性");
			logger.error("获取属性fdDateType的值时中间出现null值，不转换该属性");
			return;
		}
		if (dObj != null) {
			if (dObj instanceof java.util.Date) {
				Date d = null;
				if (dObj != null) {
					d = (Date) dObj;
					if(StringUtil.isNull(dateType))
						dateType = "7";
					if(!"7".equals(dateType)) {
						// The type must parse as an int, for example "3"; a non-numeric value
						// throws NumberFormatException out of excute.
						PeriodModel p = PeriodTypeModel.getPeriodModel(Integer.parseInt(dateType), d, null);
						PropertyUtils.setSimpleProperty(ctx.getTObject(), getTPropertyName(), p.getFdId().toString());
					}else {
						PropertyUtils.setSimpleProperty(ctx.getTObject(),
								getTPropertyName(), DateUtil
										.convertDateToString(d, "date", ctx
												.getRequestContext()
												.getLocale()));
					}
				} else {
					PropertyUtils.setSimpleProperty(ctx.getTObject(),
							getTPropertyName(), null);
				}
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("属性" + ctx.getSPropertyName() + "的值为null，不转换该属性");
			}
		}
	}

	public ModelConverter_Date2Long setTPropertyName(String propertyName) {
		this.tPropertyName = propertyName;
		return this;
	}

}
