/*
 * Template DAO interface, empty, so it exposes just the IBaseDao operations.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysFormFragmentSetTemplateDao extends IBaseDao {

}
