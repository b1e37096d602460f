/*
 * Returns the value of the display property named by a dictionary entry, read from the given
 * model. An empty string comes back when either argument is null, no display property is set, or
 * the read fails.
 */
package com.selnotix.kmss.sys.handover.support.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 交接记录的描述用到的模型信息
 */
public class HandModelUtil {

	/**
	 * 记录的标题：数据字典中显示属性的值，取不到时为空串
	 */
	public static String getDocSubject(SysDictModel dictModel, IBaseModel model) {
		if (dictModel == null || model == null || StringUtil.isNull(dictModel.getDisplayProperty())) {
			return "";
		}
		try {
			// PropertyUtils throws when the model has no such property or cannot read it; any such
			// exception is caught below and yields "" rather than reaching the caller.
			return StringUtil.getString(PropertyUtils.getProperty(model, dictModel.getDisplayProperty()));
		} catch (Exception e) {
			return "";
		}
	}
}
