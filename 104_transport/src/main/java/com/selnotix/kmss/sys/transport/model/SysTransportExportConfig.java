/*
 * Export variant of Config. Reading or setting the primary key property list throws
 * UnsupportedOperationException, so callers must not use that part of Config for exports.
 */
package com.selnotix.kmss.sys.transport.model;

import java.util.List;

public class SysTransportExportConfig extends Config
{
	@Override
    public List getPrimaryKeyPropertyList()
	{
		// 导出无主数据，无主键
		throw new UnsupportedOperationException("导出设置没有主数据关键字属性");
	}

	@Override
    public void setPrimaryKeyPropertyList(List primaryKeyPropertyList)
	{
		// 导出无主数据，无主键
		throw new UnsupportedOperationException("导出设置没有主数据关键字属性");
	}
}
