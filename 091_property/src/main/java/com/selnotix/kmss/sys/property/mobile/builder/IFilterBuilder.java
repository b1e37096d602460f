/*
 * Builds the mobile markup for one filter from its setting and the template's extended dictionary
 * model; MobileBuilderContext picks an implementation by display type.
 */
package com.selnotix.kmss.sys.property.mobile.builder;

import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;

public interface IFilterBuilder extends SysPropertyConstant {

	StringBuilder build(SysPropertyFilterSetting fdFilterSetting,
			SysPropertyFilter filter, SysDictModel extendDictModel) throws Exception;

}
