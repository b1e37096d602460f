/*
 * Accepts a list of data-source options through setOptions.
 */
package com.selnotix.kmss.web.taglib.xform;

import java.util.List;

/**
 * 数据源接口
 */
public interface IDataSource {

	void setOptions(List<DataSourceType> options);
	
}
