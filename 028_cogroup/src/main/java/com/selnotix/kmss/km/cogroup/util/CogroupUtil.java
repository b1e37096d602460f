package com.selnotix.kmss.km.cogroup.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;

import java.util.Date;
import java.util.Locale;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * What a group chat tells of its document: the creator's name, the creation time and the short
 * model name of the business id.
 */
public class CogroupUtil {

	/** The name of the person (or other element) in the property, "" when it is empty. */
	public static String getModelDocCreatorProperyValue(IBaseModel model, String property, Locale locale)
			throws Exception {
		Object value = PropertyUtils.getProperty(model, property);
		return value == null ? "" : ((SysOrgElement) value).getFdName();
	}

	/** The date in the property as "yyyy-MM-dd HH:mm" (DateUtil.PATTERN_DATETIME), "" when it is empty. */
	public static String getModelDocCreateTimeProperyValue(IBaseModel model, String property, Locale locale)
			throws Exception {
		Object value = PropertyUtils.getProperty(model, property);
		return value == null ? "" : DateUtil.convertDateToString((Date) value, DateUtil.PATTERN_DATETIME, locale);
	}

	/** The simple class name of the model (the text after the last dot). */
	public static String getModelSimpleClassName(String modelName, String fdId) {
		return modelName.substring(modelName.lastIndexOf('.') + 1);
	}
}
