/*
 * Adds one bulk update of the show flag across given ids to the base DAO.
 */
package com.selnotix.kmss.km.keydata.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmKeydataPluginShowDao extends IBaseDao {
	
	public void updateIsShow(boolean isShow, String[] ids) throws Exception;
	
}
