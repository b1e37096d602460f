/*
 * Category DAO interface; adds no operations to the inherited IBaseDao contract.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysFormFragmentSetCategoryDao extends IBaseDao {

}
