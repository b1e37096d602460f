package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;

/**
 * Returns the mapping as a String; callers must handle a checked Exception.
 */
public interface ISysFormDBHbmBuilder {
	/**
	 * 根据视图构建Hibernate Hbm文件
	 * 
	 * @param dbTable
	 *            数据视图对象
	 * @return
	 */
	public String build(SysFormDbTable dbTable) throws Exception;
}
