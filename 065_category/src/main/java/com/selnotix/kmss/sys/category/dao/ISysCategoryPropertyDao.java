/*
 * Declares no members beyond IBaseDao; used as the property DAO type.
 */
package com.selnotix.kmss.sys.category.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysCategoryPropertyDao extends IBaseDao {

}
