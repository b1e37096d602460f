/*
 * Declares the MlinkCategory DAO type, adding nothing beyond IBaseDao's contract.
 */
package com.selnotix.kmss.sys.person.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysPersonMlinkCategoryDao extends IBaseDao {

}
