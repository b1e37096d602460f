/*
 * Lets a module supply the value used for one dictionary property of a model object.
 */
package com.selnotix.kmss.sys.search.service;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;

/**
 * 获取字段的值
 */
public interface ISysSearchExportExtendService  {

	public Object getExportPropertyValue(Object modelObj, SysDictCommonProperty sysDictLabelProperty);
}
