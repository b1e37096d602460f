/*
 * Fragment-set DAO interface; callers get only the inherited IBaseDao operations.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysFormFragmentSetDao extends IBaseDao {

}
