/*
 * Extends the base DAO with availability updates for keydata records, either by model name and id
 * list or by flag and id array.
 */
package com.selnotix.kmss.km.keydata.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;

public interface IKmKeydataBaseDao extends IBaseDao {
	
	public int setUnavailable(String modelName, List<String> idList) throws Exception;
	
	public void updateAvailable(boolean fdIsAvailable, String[] ids);
}
