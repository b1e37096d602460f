package com.selnotix.kmss.sys.property.filter;

import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;

/**
 * Adds an overload taking a type string. The two-argument doOptionFilter is still inherited and
 * must be implemented.
 */
public interface ISysPropertyFilterEnum extends ISysPropertyFilter {

	/**
	 * 获取Option
	 * @param sysDictModel
	 * @param sysPropertyFilterSetting
	 * @param type
	 * @return
	 * @throws Exception
	 */
	FilterItem doOptionFilter(SysDictModel sysDictModel,
			SysPropertyFilterSetting sysPropertyFilterSetting, String type) throws Exception;
}
