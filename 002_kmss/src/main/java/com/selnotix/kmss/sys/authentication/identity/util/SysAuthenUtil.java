/*
 * Static helpers for identity verification. They check the format of an email address and a mobile
 * number, and copy request parameters named with an i. prefix onto a model, guided by the model's
 * data dictionary entry.
 */
package com.selnotix.kmss.sys.authentication.identity.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * 统一身份认证工具
 */
public abstract class SysAuthenUtil {

	/**
	 * The local part allows word characters, dots, plus and hyphen; the domain needs at least one
	 * dot, so a host name without a dot is rejected.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmail(String email) {
		// Input is trimmed before matching, so leading or trailing spaces do not cause a
		// rejection.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 11位手机号码
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	/**
	 * 用请求中以 i. 开头的参数给模型中可写、可显示的非只读属性赋值（只取第一个非空值），
	 * 模型属性的值为关联对象的主键
	 */
	public static void initModelFromRequest(IBaseModel model,
			RequestContext request) throws Exception {
		if (request.getParameterMap() == null) {
			return;
		}
		SysDataDict dataDict = SysDataDict.getInstance();
		SysDictModel dict = dataDict.getModel(ModelUtil.getModelClassName(model));
		if (dict == null) {
			return;
		}
		Map<String, SysDictCommonProperty> propMap = dict.getPropertyMap();
		for (Map.Entry<String, String[]> entry : request.getParameterMap()
				.entrySet()) {
			String key = entry.getKey();
			// A length under 3 skips a bare "i."; "i.fdName" sets the property fdName.
			if (key.length() < 3 || !key.startsWith("i.")) {
				continue;
			}
			String[] values = entry.getValue();
			if (values == null || values.length == 0
					|| StringUtil.isNull(values[0])) {
				continue;
			}
			String propName = key.substring(2);
			if (!PropertyUtils.isWriteable(model, propName)) {
				continue;
			}
			SysDictCommonProperty prop = propMap.get(propName);
			// Properties missing from the dictionary, read-only ones and hidden ones are never set
			// from the request.
			if (prop == null || prop.isReadOnly() || !prop.isCanDisplay()) {
				continue;
			}
			if (prop instanceof SysDictSimpleProperty) {
				BeanUtils.copyProperty(model, propName, values[0]);
			} else if (prop instanceof SysDictModelProperty) {
				// A reference property is set to the object loaded by the referenced model's
				// service bean, using the parameter as the primary key. Types without a service
				// bean are skipped, and property kinds that are neither simple nor model are
				// ignored.
				SysDictModel dictModel = dataDict.getModel(prop.getType());
				if (dictModel == null
						|| StringUtil.isNull(dictModel.getServiceBean())) {
					continue;
				}
				IBaseService service = (IBaseService) SpringBeanUtil
						.getBean(dictModel.getServiceBean());
				BeanUtils.copyProperty(model, propName,
						service.findByPrimaryKey(values[0]));
			}
		}
	}

}
