/*
 * Scope DAO interface with no members of its own beyond IBaseDao.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysFormFragmentSetScopeDao extends IBaseDao {

}
