/*
 * Turns a stored record id into a readable property of that record. The record is loaded through
 * the "KmssBaseService" bean using the model name from config, and the displayProperty path is
 * read from it. In every failure case the raw id is returned.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.util.SpringBeanUtil;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 此类型是专门用来转译对象类型字段用的
 *
 */
public class LbpmModelPropAttrTranslator extends AbstractLbpmAttrTranslator {

	private static Logger logger = LoggerFactory.getLogger(LbpmModelPropAttrTranslator.class);

	@Override
	public String translateValue(String messageKey, String value,JSONObject config) {
		return getTextByValue(value,config);
	}

	public String getTextByValue(String value,JSONObject config) {
		IBaseService baseService = (IBaseService)SpringBeanUtil.getBean("KmssBaseService");
		String modelName = config.getString("modelName");
		String property = config.getString("displayProperty");
		try {
			IBaseModel model = baseService.findByPrimaryKey(value, modelName, true);
			// A missing record, a null property or a thrown exception all fall back to the raw id.
			if(model == null) {
				return value;
			}
			// PropertyUtils accepts nested paths such as "a.b", so displayProperty may reach into
			// related objects.
			Object propVal = PropertyUtils.getProperty(model, property);
			if(propVal == null) {
				return value;
			}
			return propVal.toString();
		} catch (Exception e) {
			// The failure is logged with the model name and id, and then execution falls through
			// to return the raw value.
			logger.error("获取" + modelName + ": " + value + "异常",e);
		}
		return value;
	}

}
