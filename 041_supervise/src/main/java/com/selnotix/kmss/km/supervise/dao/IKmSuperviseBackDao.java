/*
 * Declares the data access contract for KmSuperviseBack records, adding nothing to the inherited
 * base DAO operations.
 */
package com.selnotix.kmss.km.supervise.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmSuperviseBackDao extends IBaseDao
{

}
