/*
 * DAO contract for install-log records. It adds nothing beyond the base DAO operations.
 */
package com.selnotix.kmss.sys.modeling.datainit.mall.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IModelingApplicationInstallLogDao extends IBaseDao {

}
