package com.selnotix.kmss.common.module.core.register.loader;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;

/**
 * What the data dictionary tells of the installed modules and their mechanisms.
 */
public class ModuleDictUtil {

	private static final String PACKAGE_ROOT = "com.selnotix.kmss.";

	/** whether a model of the module ("km/archives") is in the data dictionary */
	public static boolean isModuleExist(String modulePath) {
		if (modulePath == null || modulePath.length() == 0) {
			return false;
		}
		String prefix = PACKAGE_ROOT + modulePath.replace('/', '.') + ".";
		for (String modelName : SysDataDict.getInstance().getModelInfoList()) {
			if (modelName != null && modelName.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the model (or the model of the form) carries the mechanism of the interface.
	 */
	public static boolean isRequired(Object bean, Class<?> mechanismInterface) {
		if (bean == null) {
			return false;
		}
		if (mechanismInterface.isInstance(bean)) {
			return true;
		}
		if (bean instanceof IExtendForm) {
			Class<?> modelClass = ((IExtendForm) bean).getModelClass();
			return modelClass != null && mechanismInterface.isAssignableFrom(modelClass);
		}
		return false;
	}

	/** the full class name of the mechanism model of the key (its simple class name) */
	public static String getMechanismModelFullNameByKey(String key) {
		if (key == null) {
			return null;
		}
		for (String modelName : SysDataDict.getInstance().getModelInfoList()) {
			if (modelName != null && modelName.endsWith("." + key)) {
				return modelName;
			}
		}
		return null;
	}

	/** the form class of the mechanism model, null when it cannot be had */
	public static Class<?> getMechanismFormClass(String modelFullName) {
		try {
			Object model = Class.forName(modelFullName, true,
					ModuleDictUtil.class.getClassLoader()).newInstance();
			return model instanceof IBaseModel ? ((IBaseModel) model).getFormClass() : null;
		} catch (Exception e) {
			return null;
		}
	}
}
