/*
 * DAO interface that declares nothing beyond the inherited base DAO methods.
 */
package com.selnotix.kmss.sys.xform.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysFormDbTableTemplateDao extends IBaseDao {

}
