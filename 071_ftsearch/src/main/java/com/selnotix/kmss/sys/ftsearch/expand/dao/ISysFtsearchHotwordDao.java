package com.selnotix.kmss.sys.ftsearch.expand.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Adds bulk enabling and disabling to the IBaseDao operations.
 */
public interface ISysFtsearchHotwordDao extends IBaseDao {

	
	/**
	 * 批量更新是否禁用属性
	 * @param ids  bean的id集合
	 * @param disabled  是否禁用
	 */
	public void updateDisabled(String[] ids,String disabled);

}
