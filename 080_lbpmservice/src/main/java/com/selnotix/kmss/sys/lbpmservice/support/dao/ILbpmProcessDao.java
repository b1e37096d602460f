/*
 * Extends IBaseDao with one extra operation, an Integer count query driven by an HQLInfo.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;

public interface ILbpmProcessDao extends IBaseDao {
	
	public Integer getCount(HQLInfo hqlInfo) throws Exception;
}
