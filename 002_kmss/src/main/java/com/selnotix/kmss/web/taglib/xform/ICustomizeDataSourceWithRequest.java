/*
 * A custom data source that receives the current servlet request before its options are read.
 */
package com.selnotix.kmss.web.taglib.xform;

import javax.servlet.ServletRequest;

/**
 * 自定义数据源接口
 * @see CustomizeDataSourceTag
 */
public interface ICustomizeDataSourceWithRequest extends
		ICustomizeDataSource {

	public void setRequest(ServletRequest request);
}
