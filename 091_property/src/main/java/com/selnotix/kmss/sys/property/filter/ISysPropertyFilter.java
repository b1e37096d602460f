package com.selnotix.kmss.sys.property.filter;

import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragment;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;

/**
 * accept decides whether this filter handles a property. The other two methods build the list-page
 * filter item and the HQL fragment for a chosen value.
 */
public interface ISysPropertyFilter {

	/**
	 * 判断是否符合
	 * 
	 * @param sysDictModel
	 * @param sysPropertyDefine
	 * @return
	 * @throws Exception
	 */
	boolean accept(SysDictModel sysDictModel,
			SysPropertyDefine sysPropertyDefine) throws Exception;

	/**
	 * 构造筛选项
	 * 
	 * @param sysDictModel
	 * @param sysPropertyFilterSetting
	 * @return
	 * @throws Exception
	 */
	FilterItem doOptionFilter(SysDictModel sysDictModel,
			SysPropertyFilterSetting sysPropertyFilterSetting) throws Exception;

	/**
	 * 构造筛选后的HQL片段
	 * 
	 * @param sysDictModel
	 * @param fullPropertyName
	 * @param value
	 * @return
	 * @throws Exception
	 */
	HQLFragment doResultFilter(SysDictModel sysDictModel,
			String fullPropertyName, String value) throws Exception;
}
