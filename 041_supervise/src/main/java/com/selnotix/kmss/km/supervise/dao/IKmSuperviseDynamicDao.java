/*
 * Declares the dynamic DAO contract, adding nothing to the inherited base DAO operations.
 */
package com.selnotix.kmss.km.supervise.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmSuperviseDynamicDao extends IBaseDao {

}
